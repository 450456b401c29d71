// Stand-in for kshoji's javax.sound.midi for Android: a set of instruments a synthesizer loads.
package jp.kshoji.javax.sound.midi;

public interface Soundbank {
}
