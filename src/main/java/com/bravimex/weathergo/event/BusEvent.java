/*
 * Carries only its type, which is fixed at construction. An event has no payload.
 */
package com.bravimex.weathergo.event;

/**
 * An event posted on the EventBus; subscribers switch on type.getCode().
 */
public class BusEvent {
    public final BusEventType type;

    public BusEvent(BusEventType type) {
        this.type = type;
    }
}
