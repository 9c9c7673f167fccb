/*
 * Static music tables and text helpers for chords. Keys are stored in dropKeys spelling, where the
 * index is the number of semitones above A, and they are shown through keysNames, which must be
 * assigned before translate and the helpers built on it run. chordTypes, chordTypeIntervals,
 * intervalDesc and formula are parallel arrays that share one type index, while intervalNames is
 * indexed by semitone distance from the root. initializeLocalization overwrites the intervalDesc
 * and difficulty labels in place with resource strings; until it runs they hold the English
 * defaults.
 */
package com.bratevia.datalayer;

import android.content.Context;
import android.content.res.Resources;

import com.bratevia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Constants {
	public static final int CHORD_INTERSTITIAL_COUNTER = 6;


	
	/**
	 * Display names in the same order as dropKeys. They are not assigned in this class and are
	 * read by translate, getKeyFromFormated and the translated getters.
	 */
	public static String[] keysNames;
	public static String[] keysNamesExtended;


	 /**
	  * Canonical key spellings using flats only, so a sharp such as A# finds no match in
	  * getChordKeyIndex or translate.
	  */
	 public static String[] dropKeys = { "A", "Bb", "B", "C","Db", "D","Eb", "E",
			 "F", "Gb","G", "Ab" };
	
	public static final String[] keysNamesEnglish = { "A", "A#", "B", "C", "C#",
			"D", "D#", "E", "F", "F#", "G", "G#" };
	public static final String[] keysNamesEnglishExtended = { 
			"A", "A#/Bb", "B", "C", "C#/Db", "D", "D#/Eb", "E","F", "F#/Gb", "G", "G#/Ab" };
	public static final String[] keysNamesGerman = { "A", "A#", "H", "C", "C#",
			"D", "D#", "E", "F", "F#", "G", "G#" };
	public static final String[] keysNamesGermanExtended = { 
			"A", "A#/B", "H", "C", "C#/Db", "D", "D#/Eb", "E","F", "F#/Gb", "G", "G#/Ab" };
	public static final String[] keysNamesSolmization = { "La", "La#", "Si", "Do", "Do#",
			"Re", "Re#", "Mi", "Fa", "Fa#", "Sol", "Sol#" };	
	public static final String[] keysNamesSolmizationExtended = { 
			"La", "La#/Sib", "Si", "Do", "Do#/Reb", "Re", 
			"Re#/Mib", "Mi", "Fa", "Fa#/Solb", "Sol", "Sol#/Lab" };
	
	
		
	/**
	 * Index 0 is the type whose name toString omits. The order must match chordTypeIntervals,
	 * intervalDesc and formula.
	 */
	private static final String[] chordTypes = { 
		"major", "m", "aug", "dim", "7",
		"m7", "maj7", "m7/b5", "sus2","sus4",
		"7sus4", "9", "11", "13","6",
		"m6", "add9", "m9", "5", "dim7",
		"7sus2", "mMaj7", "m13", "m11", "maj9",
		"aug7",
		};
	
	// semitone offsets from the root for each chord type
	private static final int [][] chordTypeIntervals=  { 
		{0,4,7},
		{0,3,7},   
		{0,4,8}, 
		{0,3,6}, 
		{0,4,7,10}, 
		{0,3,7,10}, 
		{0,4,7,11}, 
		{0,3,6,10}, 
		{0,2,7},
		{0,5,7},  
		{0,5,7,10}, 
		{0,4,7,10,14}, 
		{0,4,7,10,14,17},
		{0,4,7,10,14,17,21},
		{0,4,7,9}, 
		{0,3,7,9},
		{0,4,7,14},
		{0,3,7,10,14},
		{0,7}, 
		{0,3,6,9},
		{0,2,7,10},
		{0,3,7,11}, 
		{0,3,7,10,14,17,21},
		{0,3,7,10,14,17},
		{0,4,7,11,14}, 
		{0,4,8,10}, 
		};

	/**
	 * Indexed by semitone count up to 21, the largest value in chordTypeIntervals, so slots 14, 17
	 * and 21 hold the ninth, eleventh and thirteenth; the blank slots are distances that no chord
	 * type uses.
	 */
	public static String [] intervalNames = {"T", "2m", "2M", "3m", "3M", "4J", "5-", "5J",
			"6m", "6M", "7m", "7M", "", "", "9M", "", "", "11J", "", "", "", "13M"};
	/**
	 * English defaults, one per chord type in chordTypes order; initializeLocalization replaces
	 * every entry.
	 */
	public static String [] intervalDesc = {"triad (major)" , "triad (minor)", "triad (augmented)", "triad (diminished)",
		"Seventh (dominant)", "Seventh (minor)", "Seventh (major)", "Seventh (half-diminished)",
		"Suspended (second)", "Suspended (fourth)", "Suspended (seventh)", "Extended (ninth)",
		"Extended (eleventh)", "Extended (thirteenth)", "Added (sixth)", "Added (minor sixth)",
		"Added (ninth)", "Added (minor ninth)", "Dyad (powerchord)", "Seventh (Diminished)",
		"Suspended (dominant 7th suspended 2nd)", "Seventh (minor major)", "Extended (minor thirteenth)",
		"Extended (minor eleventh)", "Extended (major ninth)", "Seventh (augmented)"
	};

	public static String [] difficulty = {"Very easy", "Easy", "Medium", "Difficult", "Very difficult"};

	public static void initializeLocalization(Context context) {

		 Resources resources = context.getResources();


		 // Entries are written by index, so each resource string has to line up with the chord
		 // type at the same position.
		 intervalDesc[0] = resources.getString(R.string.intervalDescrition3Major);
		 intervalDesc[1] = resources.getString(R.string.intervalDescrition3Minor);
		 intervalDesc[2] = resources.getString(R.string.intervalDescrition3Augmented);
		 intervalDesc[3] = resources.getString(R.string.intervalDescrition3Diminished);
		 intervalDesc[4] = resources.getString(R.string.intervalDescrition7Dominant);
		 intervalDesc[5] = resources.getString(R.string.intervalDescrition7Minor);
		 intervalDesc[6] = resources.getString(R.string.intervalDescrition7Major);
		 intervalDesc[7] = resources.getString(R.string.intervalDescrition7HalfDiminished);
		 intervalDesc[8] = resources.getString(R.string.intervalDescritionSSecond);
		 intervalDesc[9] = resources.getString(R.string.intervalDescritionSFourth);
		 intervalDesc[10] = resources.getString(R.string.intervalDescritionSSeventh);
		 intervalDesc[11] = resources.getString(R.string.intervalDescritionExNinth);
		 intervalDesc[12] = resources.getString(R.string.intervalDescritionExEleventh);
		 intervalDesc[13] = resources.getString(R.string.intervalDescritionExThirteen);
		 intervalDesc[14] = resources.getString(R.string.intervalDescritionAddedSixth);
		 intervalDesc[15] = resources.getString(R.string.intervalDescritionAddedMinorSixth);
		 intervalDesc[16] = resources.getString(R.string.intervalDescritionAddedNinth);
		 intervalDesc[17] = resources.getString(R.string.intervalDescritionAddedMinorNinth);
		 intervalDesc[18] = resources.getString(R.string.intervalDescritionDyadPower);
		 intervalDesc[19] = resources.getString(R.string.intervalDescrition7Diminished);
		 intervalDesc[20] = resources.getString(R.string.intervalDescritionDiminant7thSuspended);
		 intervalDesc[21] = resources.getString(R.string.intervalDescritionSeventhMinorMajor);
		 intervalDesc[22] = resources.getString(R.string.intervalDescritionExtendedMinorThirteenth);
		 intervalDesc[23] = resources.getString(R.string.intervalDescritionExtendedMinorEleventh);
		 intervalDesc[24] = resources.getString(R.string.intervalDescritionExtendedMajorNinth);
		 intervalDesc[25] = resources.getString(R.string.intervalDescritionSeventhAugmented);

		 difficulty[0] = resources.getString(R.string.difficultyVeryEasy);
		 difficulty[1] = resources.getString(R.string.difficultyEasy);
		 difficulty[2] = resources.getString(R.string.difficultyMedium);
		 difficulty[3] = resources.getString(R.string.difficultyDifficult);
		 difficulty[4] = resources.getString(R.string.difficultyVeryDifficult);



	}
	
	/**
	 * 
	 * @param dif difficulty value
	 * @return string value of difficulty
	 */
	public static String getDifficulty(int dif){
		// Scores fall into pairs: 0 to 2 gives the first label, 3 to 4 the second, 5 to 6 the
		// third, 7 to 8 the fourth and anything higher the last. A score of 5 gives difficulty[2],
		// and negative scores land in the first label.
		if(dif <= 2){
			return difficulty[0];
		}else if(dif <= 4){
			return difficulty[1];
		}else if(dif <= 6){
			return difficulty[2];
		}else if(dif <= 8){
			return difficulty[3];
		}else {
			return difficulty[4];
		}
	}
	public static String getKeyName(int i) {
		// There is no wrap-around here, so i must be between 0 and 11.
		return dropKeys[i];
	}


	public static String[] chordInterval(String key, String type) {
		// An unmatched type gets a random index from getChordIntervalIndex, so the result can
		// differ between calls.
		return   chordInterval(key, 	
				getChordIntervalIndex(type));
	}
	
	// returns pairs of (translated note, interval name) for the chord
	public static String[] chordInterval(String key, int type) {
		String [] tpIn = null;
		int keyIn = getChordKeyIndex(key);
		tpIn = new String[chordTypeIntervals[type].length*2];
		int i=0;
		for(int j: chordTypeIntervals[type]){
			// Adds the interval to the root index and wraps at 12. Key C (index 3) with the major
			// type {0,4,7} gives indices 3, 7 and 10, that is C T, E 3M, G 5J, with each note
			// passed through translate.
			tpIn[i++] = translate(getKeyName((j+keyIn)%	dropKeys.length));
			tpIn[i++] = intervalNames[j];
		}
		
		return  tpIn;
	}

	

	public static int getChordKeyIndex(String key) {
		for(int i = 0; i < dropKeys.length; i++){
			// The match is case-insensitive, so bb finds Bb at index 1.
			if(getKeyName(i).toLowerCase().equals(key.toLowerCase())){
				return i;
			}
		}
		return -1;
	}
	// unknown types fall back to a random type index
	public static int getChordIntervalIndex(String type) {
		for(int i = 0; i < chordTypes.length; i++){
			// Lowercasing both sides means that M and m both match the minor type at index 1.
			if(chordTypes[i].toLowerCase().equals(type.toLowerCase()))
				return i;
		}
		// Every lookup that goes through this method, such as toTypeString, chordFormula and
		// chordIntevals, inherits the random choice for an unmatched type.
		return new Random().nextInt(chordTypes.length) ;
	}
	
	public static String chordType(Chord ch){
		return ch.getType();
	}

	public static String toIntervalString(Chord ch) {
		String [][] intevals = null;
		String s = "";
		intevals = chordIntevals(ch);
		for(int i =0; i < intevals[0].length; i++){
			// Each note is followed by its interval name in brackets, for example C (T), E (3M), G
			// (5J); the last ", " is cut off below.
			s+= intevals[0][i] + " (" + intevals[1][i] + "), ";
		}
		s = s.substring(0, s.length() - 2);
		// Only slash chords with fewer than four notes get the bass note appended, with its text
		// taken from getRoot.
		if(ch instanceof SlashedChord){
			if(intevals[0].length<4){
				s += " / Bass Note: "+ ((SlashedChord)ch).getRoot()+"(B)";
			}
		}
		return s;
	}
	public static String toTypeString(Chord ch) {
		return intervalDesc[getChordIntervalIndex(ch.getType())];
	}
	
	public static String [][] chordIntevals(Chord ch) {
		String [][] tp = null;
		String key = ch.getKey();
		// Row 1 of the result holds the interval names and row 0 the notes, both in interval
		// order.
		int [] ci =  chordTypeIntervals[ getChordIntervalIndex(ch.getType())] ;
		tp = new String[2][ci.length];
		for(int i = 0; i < ci.length; i++){
			tp[1][i] = intervalNames[ci[i]];
			// getNextChordNote wraps at 12, so D (index 5) plus 14 semitones lands on index 7,
			// which is E.
			tp[0][i] = getNextChordNote(key, ci[i]);
		}
		return tp;
	}

	public static String chordNotation(Chord ch) {
		String chordNation = null;

		int[] positions = ch.getPosition();
		// Only the first four positions are printed, so the array needs at least four entries;
		// {-1, 0, 2, 3} prints as x 0 2 3, and a null array gives the fixed text instead.
		if (positions != null){	
			chordNation = String.format("%s %s %s %s", getPositionValue(positions[0]), 
					getPositionValue(positions[1]), 
					getPositionValue(positions[2]), 
					getPositionValue(positions[3]));
		}else{
			chordNation = "no positions";
		}
		return chordNation;
	}
	public static String chordFormula(Chord ch) {
		return formula[getChordIntervalIndex(ch.getType())];
	}
	
	public static String [] formula = new String[]{	
		"1 3 5",	
		"1 b3 5",	
		"1 3 #5",	
		"1 b3 b5",	
		"1 3 5 b7",
		"1 b3 5 b7",
		"1 3 5 7",	
		"1 b3 b5 b7",
		"1 2 5",	
		"1 4 5",	
		"1 4 5 b7",
		"1 3 5 b7 9",
		"1 3 5 b7 9 11",
		"1 3 5 b7 9 11 13",
		"1 3 5 6",	
		"1 b3 5 6",	
		"1 3 5 9",	
		"1 b3 5 b7 9",
		"1 5",		
		"1 b3 b5 bb7",
		"1 2 5 b7",	
		"1 b3 5 7",	
		"1 b3 5 b7 9 11 13",
		"1 b3 5 b7 9 11",
		"1 3 5 7 9",
		"1 3 #5 m7",
	};
	
	private static String getPositionValue(int val) {
		// Values of zero and above print as the number, -1 prints as x, and any other negative
		// value prints as a blank.
		if(val >= 0){
			return val+"";
		}else if(val== -1){
			return "x";
		}else{
			return " ";
		}		
	}

	public static String chordFingering(Chord ch) {
		int[][] fingers = ch.getFingering();
		if(fingers == null){
			return "";
		}else{
			String fngs = "";
			int fingersArrays=0;
			// Entries within a row are joined by spaces and rows by ", ", so
			// {{1,1,1,1},{-1,2,3,4}} gives 1 1 1 1, x 2 3 4.
			while(fingersArrays < fingers.length){
				int [] arr = fingers[fingersArrays];
				for(int i = 0; i< arr.length; i++){
					fngs+=(arr[i]==-1?"x":arr[i]) + (i<arr.length-1?" ":"");
				}
				// The pre-increment moves to the next row and also stops a separator from being
				// added after the last row.
				if(++fingersArrays != fingers.length){
					fngs+=", ";
				}
			}
			

			
			return fngs;
		}
		
	}

	public static String chordDifficulty(Chord ch) {
		return getDifficulty(ch.getDifficulty());
	}

	public static String getNextChordInterval(Chord ch, String key, int n, int plus) {
		int chIdx;
		// A null chord counts as type index 0.
		if(ch == null){
			chIdx = 0;
		}else{
			chIdx = getChordIntervalIndex(ch.getType());
		}
		n = chIdx +plus;
		
		// The index is the type index plus plus, wrapped at the 22 interval names, so minor (index
		// 1) with plus 4 gives intervalNames[5], which is 4J.
		return intervalNames[ n  % intervalNames.length];
	}
	
	public static String getNextChordNote(String key, int n) {
		int chIdx = getChordKeyIndex(key);
		n = chIdx +n;
		// An unknown key gives -1, so with n at 0 the sum is negative and the empty string is
		// returned. G (index 10) with n at 4 gives 14 % 12 = 2, which is B.
		if(n < 0){
			return "";
		}
		return translate(getKeyName(n%12));
	}
	
	public static String getKeyNameTranslated(int i) {
		// Wraps i into range, so 13 gives entry 1; the extended getter below does not wrap.
		return keysNames[i % keysNames.length];
	}

	public static String getKeyNameExtendedTranslated(int i) {
		return keysNamesExtended[i];
	}

	public static String translate(String key) {
		// Maps a dropKeys spelling to the keysNames entry at the same index, ignoring case, and
		// returns null when nothing matches.
		for(int i = 0; i< dropKeys.length; i++){
			if(dropKeys[i].equalsIgnoreCase(key)){
				return keysNames[i];
			}
		}
		return null;
	}
	public static String getKeyFromFormated(String key) {
		// Works in reverse of translate, turning a display name back into its dropKeys spelling,
		// or null when nothing matches.
		for(int i = 0; i< keysNames.length; i++){
			if(keysNames[i].equalsIgnoreCase(key)){
				return dropKeys[i];
			}
		}
		return null;
	}
	public static String getType(int i) {
		return chordTypes[i];
	}

	public static int getTypesCount() {
		return chordTypes.length;
	}

	public static List<String> getAllTypes() {
		List<String> lst = new ArrayList<>();
		for(String s:chordTypes){
			lst.add(s);
		}
		return lst;
	}
	
	public static List<String> getAllTypes(String sign) {
		List<String> lst = new ArrayList<>();
		for(String s:chordTypes){
			// Prefixes each type with sign, so C gives Cmajor, Cm, Caug and so on.
			lst.add(sign+s);
		}
		return lst;
	}

	public static boolean getProType(int i) {
		return false;
	}

}
