/*
 * Declares one callback, openDetail, which receives the index of an item.
 */
package com.mivorio.dev352756.app355943;

public interface ItemClickListener {
    void openDetail(int index);
}
