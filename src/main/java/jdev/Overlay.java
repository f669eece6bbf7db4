package jdev;

/** What ActionHandler's overlay command lays over the world: a mood tint, a darkening, a fade. */
final class Overlay {
    // the tints of the moods 1, 2, 3: night, dusk, blood
    static final int[] MOODS = {0, 0x000040, 0x804000, 0x800000};
    // ticks the mood stays
    int delay;
    byte mood;
    boolean darkened;
    // the fade, 0..100
    int brightness;
}
