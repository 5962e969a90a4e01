/*
 * Subject side of an observer pattern, exposing its state as a string.
 */
package com.obrara.ovjet;

public interface iSubject
{
    public void addObserver(iObserver observer);
    public void removeObserver(iObserver observer);
    public String getState();
}
