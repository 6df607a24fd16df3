/*
 * Click callback that receives the clicked item and its adapter position.
 */
package com.syrifen.cloudcard.api;

public interface OnItemClickListener<T> {

    void onClick(T view, int adapterPosition);

}
