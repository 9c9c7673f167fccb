/*
 * Holds one ukulele chord shape: its key and type names, fret positions, one or more fingering
 * rows, a barre flag, a difficulty score, an isReal flag and a url. Value equality covers key,
 * type, barre, difficulty, position and fingering. hashCode uses only the scalar fields, so equal
 * chords still hash alike. Subclasses supply fingerVariant, and toString and getPositionText turn
 * the data into display text with help from Constants.
 */
package com.bratevia.datalayer;

import java.util.Arrays;

public class Chord {
	protected String key; //key of chord
	protected String type; //type of chord
	protected int[] position; //position on ukulele which u should press
	protected int[][] fingering; //position and finger number
	protected boolean barre; //is barre needed
	protected int difficulty;
	protected boolean isReal; //flag, if chords has some real usage in songs
	protected String url;
	
	public String getUrl() {
		return url;
	}

	public boolean isReal() {
		return isReal;
	}

	public	Chord(String key,
			String type,
			int [] position,
			int [][] fingering,
			boolean barre, 
			int difficulty) {
		// Chords built this way have isReal false and a null url.
		this(key, type, position, fingering, barre, difficulty, false, null);
	}


	
	public Chord(String key,
			String type,
			int[] position,
			int[][] fingering,
			boolean barre, int difficulty, boolean isReal, String url) {
		super();
		this.key = key;
		this.type = type;
		this.position = position;
		this.fingering = fingering;
		this.barre = barre;
		this.difficulty = difficulty;
		this.isReal = isReal;
		this.url = url;
	}



	/**
	 * Copies field by field; the position and fingering arrays are shared, not cloned, so writing
	 * into one chord's arrays changes the copy too.
	 */
	public Chord(Chord chord) {
		this.key = chord.key;
		this.type = chord.type;
		this.position = chord.position;
		this.fingering = chord.fingering;
		this.barre = chord.barre;
		this.difficulty = chord.difficulty;  
		this.isReal = chord.isReal;
		this.url = chord.url;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int[] getPosition() {
		return position;
	}

	public void setPosition(int[] position) {
		this.position = position;
	}

	public int[][] getFingering() {
		return fingering;
	}

	public void setFingering(int[][] fingering) {
		this.fingering = fingering;
	}

	public boolean isBarre() {
		return barre;
	}

	public void setBarre(boolean barre) {
		this.barre = barre;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public Chord fingerVariant(int index){
		// Only a subclass that overrides this can pick out a single fingering row; on a plain
		// Chord the call always throws.
		throw new RuntimeException("Chord:fingerVariant not implemented");
	}
	


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass test keeps a Chord and a ClassicChord with the same data from being equal;
		// isReal and url are not compared.
		if (o == null || getClass() != o.getClass()) return false;

		Chord chord = (Chord) o;

		if (barre != chord.barre) return false;
		if (difficulty != chord.difficulty) return false;
		if (!Arrays.deepEquals(fingering, chord.fingering)) return false;
		if (!key.equals(chord.key)) return false;
		if (!Arrays.equals(position, chord.position)) return false;
		if (!type.equals(chord.type)) return false;

		return true;
	}
	
	// Like equals, but ignores the fingering
	public boolean equalsIgnoringFingering(Chord chord) {
		if (this == chord) return true;


		if (barre != chord.barre) return false;
		if (difficulty != chord.difficulty) return false;
		if (!key.equals(chord.key)) return false;
		if (!Arrays.equals(position, chord.position)) return false;
		if (!type.equals(chord.type)) return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		// The arrays are left out of the hash, which stays consistent with equals because equal
		// chords must already match on these four fields.
		int result = key.hashCode();
		result = 31 * result + type.hashCode();
		result = 31 * result + (barre ? 1 : 0);
		result = 31 * result + difficulty;
		return result;
	}

	@Override
	public String toString() {
		// Type 0 ("major") is dropped, so key C with type major gives just the translated C, while
		// type m gives the translated C followed by m.
		return Constants.translate(getKey())+ "" + (getType().equalsIgnoreCase(Constants.getType(0))?"":getType()) ;
	}
	
	public String getPositionText(){
		String str = "";
		for(int i =0; i< position.length; i++){
			String val;
			if(position[i]== -1)
				val = "x";
			else
				val = position[i]+"";
			// A position of -1 prints as x, so {-1, 0, 0, 3} builds "x 0 0 3 " before the trailing
			// space is cut.
			str+=val+" "; 
		}
		// With an empty position array the string stays empty and this substring throws.
		return str.substring(0, str.length()-1);
	}
	

}
