/*
 * Extends a copied Chord with an id, a sub-id and a main flag, all of which join equality and
 * hashing, so two chords with the same shape but different ids are not equal.
 */
package com.bratevia.datalayer;

public class ClassicChord extends Chord {
	
	
	private int id;
	private int subId;
	private boolean main;
	public ClassicChord(Chord chord, int id, int subId, boolean main) {
		super(chord);
		this.id = id;
		this.subId = subId;
		this.main = main;
	}
	
	/**
	 * main stays false here; the one-argument constructor also leaves id and subId at 0.
	 */
	public ClassicChord(Chord chord, int id, int subId) {
		super(chord);
		this.id = id;
		this.subId = subId;
	}
	
	public ClassicChord(Chord chord){
		super(chord);
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}
	public boolean isMain() {
		return main;
	}
	public void setMain(boolean main) {
		this.main = main;
	}
	
	/**
	 * index must be a valid row of fingering. The result keeps only that row, shared rather than
	 * copied, and has main false.
	 */
	public Chord fingerVariant(int index){
		// A fresh one-row outer array is needed so that the parent's fingering table is left
		// untouched.
		int [][] farr = new int[1][];
		farr[0] = fingering[index];
		// Going through the eight-argument Chord constructor carries isReal and url over into the
		// variant.
		return new ClassicChord(new Chord(key, type, position, farr, barre, difficulty, isReal, url), id, subId);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ClassicChord that = (ClassicChord) o;

		// super.equals has already compared the chord shape, so only the subclass fields remain to
		// check.
		if (id != that.id) return false;
		if (main != that.main) return false;
		if (subId != that.subId) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + id;
		result = 31 * result + subId;
		result = 31 * result + (main ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	
}
