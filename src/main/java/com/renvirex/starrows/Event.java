package com.renvirex.starrows;

/**
 * Base for timed actions. timeElasped starts at 0, and the no-arg constructor leaves timer at 0.
 */
public abstract class Event {
    public float timer;
    public float timeElasped;

    public Event() {
        this.timeElasped = 0F;
    }

    public Event(float timer) {
        this.timer = timer;
        this.timeElasped = 0F;
    }

    public abstract void action();
}
