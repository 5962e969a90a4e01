/*
 * Gives implementers one accessor for their ClickAction, as BaseObject returns mAction.
 */
package com.obrara.ovjet.data;

public interface ActionInterface {
    public ClickAction getAction();
}
