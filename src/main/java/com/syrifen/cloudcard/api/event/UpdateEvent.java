/*
 * Carries no data: the class has only an empty no-argument constructor, so instances can differ
 * only by identity and by their type.
 */
package com.syrifen.cloudcard.api.event;

public class UpdateEvent {

    public UpdateEvent() {
    }
}
