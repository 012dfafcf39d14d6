package it.mahd.taxidriver.util;

/** Type of a field Book declares and never uses; it has no members. */
public class AudioPlayer {
}
