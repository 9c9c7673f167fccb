/*
 * Chord extended with a root string that takes part in equality, hashing and the "/root" suffix of
 * toString.
 */
package com.bratevia.datalayer;

public class SlashedChord extends Chord {

    private String root;

    public SlashedChord(String key, String type, String root, int[] position,
                        int[][] fingering, boolean barre, int difficulty) {
        super(key, type, position, fingering, barre, difficulty);
        this.root = root;
    }

    public SlashedChord(Chord chord, String root) {
        super(chord);
        this.root = root;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * Returns a copy holding only fingering row index; for example, index 1 of three rows gives a
     * one-row array. The root is kept, and an out-of-range index throws.
     */
    @Override
    public Chord fingerVariant(int index) {
        int[][] fingering = {this.fingering[index]};
        return new SlashedChord(new Chord(this.key, this.type, position, fingering, barre,
                difficulty, isReal, getUrl()), this.root);
    }

    /**
     * A plain Chord never equals a SlashedChord because the classes must match; root must be
     * non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SlashedChord that = (SlashedChord) o;

        if (!root.equals(that.root)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + root.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + "/" + getRoot();
    }
}
