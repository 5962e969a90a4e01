package com.obrara.ovjet;

public interface iObserver {
    //when observed class's state is changed, update() method is called automatically
    public void update(iSubject subject);
}
