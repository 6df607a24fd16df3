/*
 * Long-click callback that receives the pressed item and its adapter position.
 */
package com.syrifen.cloudcard.api;

public interface OnItemLongClickListener<T> {

    void onLongClick(T view, int adapterPosition);
}
