package com.renvirex.starrows;

/**
 * Base for timed actions. timeElapsed starts at 0, and the no-arg constructor leaves timer at 0.
 */
public abstract class Event {
    public float timer;
    public float timeElapsed;

    public Event() {
        this.timeElapsed = 0F;
    }

    public Event(float timer) {
        this.timer = timer;
        this.timeElapsed = 0F;
    }

    public abstract void action();
}
