/*
 * Builds and plays the audio for the selected chord, and formats key and chord names for the
 * selection grids. getAudioFiles turns the current chord's four fret numbers and the tuning into
 * four sample paths under "sample/". playAudioFiles plays those paths as a slow strum and posts
 * playFastAudioFiles on the shared main-thread handler, which replays them as a fast strum.
 * releasePlayersIfNeeded clears that handler and releases both static player sets. The key and
 * type helpers read the current selection from App.get() and map key names to notation 0
 * (letters), 1 (letters with B as H) or 2 (solfège, such as La and Do#).
 */
package com.bratevia.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SamplesIdentity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static. The eight player fields and the handler are shared by every caller, so
 * the fields refer only to the players created by the latest call.
 */
public class ChordUtil {

    /**
     * Slow-strum players, one per string index 0 to 3, with mp1 for index 0. Each playAudioFiles
     * call replaces them, and they are released by their completion listener or by
     * releasePlayersIfNeeded.
     */
    private static MediaPlayer mp1;
    private static MediaPlayer mp2;
    private static MediaPlayer mp3;
    private static MediaPlayer mp4;

    /**
     * Fast-strum players, used in the same way as mp1 to mp4, but filled by playFastAudioFiles.
     */
    private static MediaPlayer mp1Secondary;
    private static MediaPlayer mp2Secondary;
    private static MediaPlayer mp3Secondary;
    private static MediaPlayer mp4Secondary;

    /**
     * Runs the strums' delayed steps on the main thread. releasePlayersIfNeeded drops the ones
     * still waiting, so no start reaches a released player.
     */
    private static final Handler strumHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns one path per string index 0 to 3 in the form sample/<string letter><sample id>_<fret
     * padded to two digits>.mp3. The sample id comes from the SamplesIdentity array for this
     * tuning, and the fret comes from the actual chord's positions. For example, tuning "GCEA"
     * with sample id 3 and fret 2 on index 0 gives "sample/G3_02.mp3". rightHand is used only in
     * the analytics bundle below.
     */
    public static List<String> getAudioFiles(final Context context, String tuning, boolean rightHand) {

        Chord selectedChord = App.get().getActualChord();
        SamplesIdentity si = Persistent.getPersistent().getSamplesIndentity(context);

        List<String> audioFiles = new ArrayList<>();
        // Index i is read directly for i from 0 to 3, so the position array must hold at least
        // four entries.
        int[] fretNums = selectedChord.getPosition();

        for (int i = 0; i < 4; i++) {
            int sampleIdentifier;
            // The lookup throws if the identity is null, has no array for this tuning, or has
            // fewer than i+1 entries. The failure is printed and, if allowed, reported before the
            // single retry below.
            try { sampleIdentifier = si.get(tuning)[i]; } catch (Exception ee) {

                ee.printStackTrace();
                // The analytics event is sent only when the memory's isGDRPChecked flag is true.
                // Otherwise the retry happens without a report.
                if (App.get().getMemory().isGDRPChecked()) {

                    // Null inputs become the text "null", so the bundle can still describe the
                    // failing call.
                    String tuningText = tuning == null ? "null" : tuning;
                    String rightHandText = rightHand ? "true" : "false";
                    String samplesIdentityText = si == null ? "null" : si.toString();

                    Bundle params = new Bundle();
                    params.putString("Exception", ee.toString());
                    params.putString("Current_tuning", tuningText);
                    params.putString("Is_right_handed", rightHandText);
                    params.putString("Position", String.valueOf(i));
                    params.putString("Samples_identity", samplesIdentityText);
                    params.putString("Chord", selectedChord.toString());
                    params.putString("Chord_key", selectedChord.getKey());
                    params.putString("Chord_type", selectedChord.getType());
                    params.putString("Chord_position", selectedChord.getPositionText());
                    params.putString("Chord_barre", String.valueOf(selectedChord.isBarre()));
                    params.putString("Chord_difficulty", String.valueOf(selectedChord.getDifficulty()));
                    App.get().getAnalytics().logEvent("Exception_in_getAudioFiles", params);
                }

                // retry after logging; a second failure propagates to the caller
                sampleIdentifier = si.get(tuning)[i];
            }

            // A fret of -1 adds the fixed path sample/x.mp3 instead of a numbered sample. This
            // keeps four entries, so index i of the list stays aligned with the string index that
            // the players use.
            if (fretNums[i] != -1) {

                String fileName;
                // "ADGbB" has five characters for four strings because "Gb" takes two. Index 0
                // gives A, index 1 gives D, and index 2 ('G') gives "Gb". Index 3 reads 'b' and
                // takes charAt(4), which is 'B'. With sample id 5 and fret 3, index 2 yields
                // "sample/Gb5_03.mp3". Every other tuning uses character i, uppercased.
                if (tuning.equals("ADGbB"))
                {
                    if (tuning.charAt(i) == 'b')
                        fileName = String.format("sample/%s%d_%02d.mp3", tuning.charAt(i+1), sampleIdentifier, fretNums[i]);
                    else if (tuning.charAt(i) == 'G')
                        fileName = String.format("sample/%s%d_%02d.mp3", "Gb", sampleIdentifier, fretNums[i]);
                    else
                        fileName = String.format("sample/%s%d_%02d.mp3", tuning.charAt(i), sampleIdentifier, fretNums[i]);
                }
                else
                    fileName = String.format("sample/%s%d_%02d.mp3", Character.toUpperCase(tuning.charAt(i)), sampleIdentifier, fretNums[i]);

                audioFiles.add(fileName);
            }
            else
                audioFiles.add("sample/x.mp3");
        }

        // Each loop pass adds exactly one entry, so a call that returns gives a list of four
        // paths.
        return audioFiles;
    }


    /**
     * Plays the four samples as a slow strum, then schedules a fast strum 3000 ms later. Each call
     * creates new players and overwrites the static references. Players from an earlier call still
     * start and keep going until their own completion listener releases them. audioFiles must hold
     * at least four entries, because an index out of range is not caught here.
     */
    public static void playAudioFiles(final Context context, final List<String> audioFiles) {

        // A null context returns without creating players or posting work.
        if (context == null)
            return;

        if (audioFiles != null && !audioFiles.isEmpty()) {

            // New players are created on every call, so the fields no longer refer to any set
            // started by an earlier call.
            mp1 = new MediaPlayer();
            mp2 = new MediaPlayer();
            mp3 = new MediaPlayer();
            mp4 = new MediaPlayer();

            // Each player is given its asset's file descriptor, offset and length, and then
            // prepared synchronously. The descriptor is closed once setDataSource has its values.
            // An IOException at any step skips the rest of this block. It is only printed, and the
            // method goes on to the listener setup.
            try {
                AssetFileDescriptor afd1 = context.getAssets().openFd(audioFiles.get(0));
                mp1.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
                afd1.close();
                mp1.prepare();

                AssetFileDescriptor afd2 = context.getAssets().openFd(audioFiles.get(1));
                mp2.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                afd2.close();
                mp2.prepare();

                AssetFileDescriptor afd3 = context.getAssets().openFd(audioFiles.get(2));
                mp3.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
                afd3.close();
                mp3.prepare();

                AssetFileDescriptor afd4 = context.getAssets().openFd(audioFiles.get(3));
                mp4.setDataSource(afd4.getFileDescriptor(), afd4.getStartOffset(), afd4.getLength());
                afd4.close();
                mp4.prepare();


            } catch (IOException e) {
                e.printStackTrace();
            }

            // Strings start 500 ms apart, from 500 ms to 2000 ms, with string 0 first, on the main
            // thread. Each call starts its own players, even once a later call has replaced the
            // static references.
            final MediaPlayer first = mp1, second = mp2, third = mp3, fourth = mp4;
            mp4.setOnPreparedListener(mp -> {
                strumHandler.postDelayed(() -> first.start(), 500);
                strumHandler.postDelayed(() -> second.start(), 1000);
                strumHandler.postDelayed(() -> third.start(), 1500);
                strumHandler.postDelayed(() -> fourth.start(), 2000);
            });

            // replay the strings as a fast strum after the slow one
            strumHandler.postDelayed(() -> playFastAudioFiles(context, audioFiles), 3000);

            // releasePlayer matches the completion listener signature, so each player stops and
            // releases itself when its sample finishes.
            mp1.setOnCompletionListener(ChordUtil::releasePlayer);
            mp2.setOnCompletionListener(ChordUtil::releasePlayer);
            mp3.setOnCompletionListener(ChordUtil::releasePlayer);
            mp4.setOnCompletionListener(ChordUtil::releasePlayer);
        }
    }

    /**
     * Replays the same four paths with the Secondary players, starting them 100 ms apart from 100
     * ms to 400 ms. It posts nothing further, so the slow and fast strum pair ends here. Being
     * private, it is reached only through the runnable posted by playAudioFiles, which captured
     * that call's context and paths.
     */
    private static void playFastAudioFiles(final Context context, final List<String> audioFiles) {

        if (context == null)
            return;

        if (audioFiles != null && !audioFiles.isEmpty()) {

            mp1Secondary = new MediaPlayer();
            mp2Secondary = new MediaPlayer();
            mp3Secondary = new MediaPlayer();
            mp4Secondary = new MediaPlayer();

            try {
                AssetFileDescriptor afd1 = context.getAssets().openFd(audioFiles.get(0));
                mp1Secondary.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
                afd1.close();
                mp1Secondary.prepare();

                AssetFileDescriptor afd2 = context.getAssets().openFd(audioFiles.get(1));
                mp2Secondary.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                afd2.close();
                mp2Secondary.prepare();

                AssetFileDescriptor afd3 = context.getAssets().openFd(audioFiles.get(2));
                mp3Secondary.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
                afd3.close();
                mp3Secondary.prepare();

                AssetFileDescriptor afd4 = context.getAssets().openFd(audioFiles.get(3));
                mp4Secondary.setDataSource(afd4.getFileDescriptor(), afd4.getStartOffset(), afd4.getLength());
                afd4.close();
                mp4Secondary.prepare();


            } catch (IOException e) {
                e.printStackTrace();
            }

            // Local copies keep the posted starts bound to this call's players, even if a later
            // call reassigns the Secondary fields first.
            final MediaPlayer first = mp1Secondary, second = mp2Secondary, third = mp3Secondary, fourth = mp4Secondary;
            mp4Secondary.setOnPreparedListener(mp -> {
                strumHandler.postDelayed(() -> first.start(), 100);
                strumHandler.postDelayed(() -> second.start(), 200);
                strumHandler.postDelayed(() -> third.start(), 300);
                strumHandler.postDelayed(() -> fourth.start(), 400);
            });

            mp1Secondary.setOnCompletionListener(ChordUtil::releasePlayer);
            mp2Secondary.setOnCompletionListener(ChordUtil::releasePlayer);
            mp3Secondary.setOnCompletionListener(ChordUtil::releasePlayer);
            mp4Secondary.setOnCompletionListener(ChordUtil::releasePlayer);
        }
    }

    /**
     * Stops the player first if it is playing, then releases it. A null player is ignored. This is
     * used as the completion listener for all eight players.
     */
    public static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
        }
    }

    /**
     * Releases every player created so far, in both the slow and the fast sets, skipping fields
     * that are still null. Starts and fast strums still waiting are dropped first.
     */
    public static void releasePlayersIfNeeded() {
        // A null token removes every pending runnable on this handler, including a fast strum that
        // has not yet run. No new player is then created or started after this release.
        strumHandler.removeCallbacksAndMessages(null);

        if (mp1 != null) mp1.release();
        if (mp2 != null) mp2.release();
        if (mp3 != null) mp3.release();
        if (mp4 != null) mp4.release();

        if (mp1Secondary != null) mp1Secondary.release();
        if (mp2Secondary != null) mp2Secondary.release();
        if (mp3Secondary != null) mp3Secondary.release();
        if (mp4Secondary != null) mp4Secondary.release();
    }

    /**
     * Turns a stored key (the twelve names A, Bb, B, C, Db, D, Eb, E, F, Gb, G, Ab) into display
     * text with sharps. Notations 0 and 1 give letters, and 1 differs only in showing B as H. Any
     * other value gives solfège, so "Eb" with notation 2 returns "Re#". A null key returns "", and
     * an unknown key is returned unchanged.
     */
    public static String getKeyFormatted(String key) {

        if (key == null)
            return "";

        int selectedNotationSystem = App.get().getSelectedNotationKey();
        switch (key) {
            case "A":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "A";
                else
                    return "La";

            case "Bb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "A#";
                else
                    return "La#";

            case "B":
                if (selectedNotationSystem == 0)
                    return "B";
                else if (selectedNotationSystem == 1)
                    return "H";
                else
                    return "Si";

            case "C":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "C";
                else
                    return "Do";

            case "Db":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "C#";
                else
                    return "Do#";

            case "D":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "D";
                else
                    return "Re";

            case "Eb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "D#";
                else
                    return "Re#";

            case "E":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "E";
                else
                    return "Mi";

            case "F":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "F";
                else
                    return "Fa";

            case "Gb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "F#";
                else
                    return "Fa#";

            case "G":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "G";
                else
                    return "Sol";

            case "Ab":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "G#";
                else
                    return "Sol#";

            default:
                return key;
        }
    }

    /**
     * Returns the grid id for the selected key by its place in the order A, Bb, B, C, Db, D, Eb,
     * E, F, Gb, G, Ab, at positions 0 to 11. For example, "Eb" returns idsList.get(6). A null list
     * or key, or a key outside the twelve, returns -1. "Ab" needs at least twelve entries in the
     * list.
     */
    public static int checkKey(List<Integer> idsList) {

        int i = -1;
        String key = App.get().getSelectedKey();

        if (idsList == null || key == null)
            return -1;

        switch (key) {
            case "A":
                i = idsList.get(0);
                return i;
            case "Bb":
                i = idsList.get(1);
                return i;
            case "B":
                i = idsList.get(2);
                return i;
            case "C":
                i = idsList.get(3);
                return i;
            case "Db":
                i = idsList.get(4);
                return i;
            case "D":
                i = idsList.get(5);
                return i;
            case "Eb":
                i = idsList.get(6);
                return i;
            case "E":
                i = idsList.get(7);
                return i;
            case "F":
                i = idsList.get(8);
                return i;
            case "Gb":
                i = idsList.get(9);
                return i;
            case "G":
                i = idsList.get(10);
                return i;
            case "Ab":
                i = idsList.get(11);
                return i;
        }
        return i;
    }

    /**
     * Deselects the old cell with black text, then selects the new cell with white text, using the
     * same drawable for both. Passing -1 as old_id skips the deselect step. Both ids must refer to
     * TextViews inside parent, because the found views are used without a null check.
     */
    public static void highlightView(TableLayout parent, int old_id, int new_id) {

        if (parent == null)
            return;

        if (old_id != -1) {

            final TextView view = parent.findViewById(old_id);
            view.setSelected(false);
            view.setTextColor(Color.BLACK);
            view.setBackground(parent.getResources().getDrawable(R.drawable.textview_selected));
        }

        final TextView view = parent.findViewById(new_id);
        view.setSelected(true);
        view.setTextColor(Color.WHITE);
        view.setBackground(parent.getResources().getDrawable(R.drawable.textview_selected));
    }

    /**
     * Gives a single key cell the same selected look that highlightView gives its new cell.
     */
    public static void selectCurrentKey(TextView view) {

        if (view == null)
            return;
        view.setSelected(true);
        view.setBackground(view.getResources().getDrawable(R.drawable.textview_selected));
        view.setTextColor(Color.WHITE);
    }

    /**
     * Returns the grid id for the selected chord type. The positions follow the grid layout, not
     * the case order: "major" is 0, "7" is 1, "m" is 5, "dim" is 15 and "m7/b5" is 25. Each of
     * positions 0 to 25 is used once, so the list needs 26 entries. A null or unknown type returns
     * -1.
     */
    public static int checkType(List<Integer> idsList) {

        int i = -1;
        String type = App.get().getSelectedType();
        if (type == null)
            return -1;

        switch (type) {
            case "major":
                i = idsList.get(0);
                return i;
            case "m":
                i = idsList.get(5);
                return i;
            case "aug":
                i = idsList.get(10);
                return i;
            case "dim":
                i = idsList.get(15);
                return i;
            case "7":
                i = idsList.get(1);
                return i;
            case "maj7":
                i = idsList.get(11);
                return i;
            case "m7":
                i = idsList.get(6);
                return i;
            case "aug7":
                i = idsList.get(16);
                return i;
            case "dim7":
                i = idsList.get(20);
                return i;
            case "7sus4":
                i = idsList.get(17);
                return i;
            case "7sus2":
                i = idsList.get(12);
                return i;
            case "sus4":
                i = idsList.get(7);
                return i;
            case "sus2":
                i = idsList.get(2);
                return i;
            case "6":
                i = idsList.get(4);
                return i;
            case "m6":
                i = idsList.get(9);
                return i;
            case "9":
                i = idsList.get(3);
                return i;
            case "m9":
                i = idsList.get(19);
                return i;
            case "maj9":
                i = idsList.get(8);
                return i;
            case "add9":
                i = idsList.get(14);
                return i;
            case "11":
                i = idsList.get(13);
                return i;
            case "m11":
                i = idsList.get(18);
                return i;
            case "13":
                i = idsList.get(21);
                return i;
            case "mMaj7":
                i = idsList.get(22);
                return i;
            case "m13":
                i = idsList.get(23);
                return i;
            case "5":
                i = idsList.get(24);
                return i;
            case "m7/b5":
                i = idsList.get(25);
                return i;
        }
        return i;
    }

    /**
     * The slashed grid holds only four types: "major", "m", "aug" and "dim" at positions 0 to 3.
     * Any other type, such as "7", returns -1.
     */
    public static int checkSlashedType(List<Integer> idsList) {

        int i = -1;
        String type = App.get().getSelectedType();
        if (type == null)
            return -1;

        switch (type) {
            case "major":
                i = idsList.get(0);
                return i;
            case "m":
                i = idsList.get(1);
                return i;
            case "aug":
                i = idsList.get(2);
                return i;
            case "dim":
                i = idsList.get(3);
                return i;
        }
        return i;
    }

    /**
     * Gives a single type cell the same selected look that highlightView gives its new cell.
     */
    public static void selectCurrentType(TextView view) {

        if (view == null)
            return;
        view.setSelected(true);
        view.setBackground(view.getResources().getDrawable(R.drawable.textview_selected));
        view.setTextColor(Color.WHITE);
    }

    /**
     * Differs from getKeyFormatted by keeping flat spellings. "Bb" stays "Bb" under notations 0
     * and 1, and becomes "Sib" otherwise. "B" under notation 1 still becomes "H". A key outside
     * the twelve returns "A". A null key throws, because switch on a String dereferences it.
     */
    public static String getKey(String key) {

        int selectedNotationSystem = App.get().getSelectedNotationKey();
        switch (key) {
            case "A":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "A";
                else
                    return "La";
            case "Bb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "Bb";
                else
                    return "Sib";
            case "B":
                if (selectedNotationSystem == 0)
                    return "B";
                else if (selectedNotationSystem == 1)
                    return "H";
                else
                    return "Si";
            case "C":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "C";
                else
                    return "Do";
            case "Db":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "Db";
                else
                    return "Reb";
            case "D":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "D";
                else
                    return "Re";
            case "Eb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "Eb";
                else
                    return "Mib";
            case "E":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "E";
                else
                    return "Mi";
            case "F":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "F";
                else
                    return "Fa";
            case "Gb":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "Gb";
                else
                    return "Solb";
            case "G":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "G";
                else
                    return "Sol";
            case "Ab":
                if (selectedNotationSystem == 0 || selectedNotationSystem == 1)
                    return "Ab";
                else
                    return "Lab";
        }
        return "A";
    }

    /**
     * Relabels the five accidental cells at list positions 1, 4, 6, 9 and 11, which are the Bb,
     * Db, Eb, Gb and Ab slots of checkKey's order. Each cell gets a bold sharp name over a small
     * grey flat name. For example, notation 2 shows "La#" over "Sib".
     */
    public static void replaceSlashedChordsTextNormalDialog(TableLayout parent, List<Integer> idsList) {

        if (parent == null || idsList == null)
            return;

        final TextView asharpView = parent.findViewById(idsList.get(1));
        final TextView csharpView = parent.findViewById(idsList.get(4));
        final TextView dsharpView = parent.findViewById(idsList.get(6));
        final TextView fsharpView = parent.findViewById(idsList.get(9));
        final TextView gsharpView = parent.findViewById(idsList.get(11));

        int selectedNotationSystem  = App.get().getSelectedNotationKey();

        String aSharp = "A#", cSharp = "C#", dSharp = "D#", fSharp = "F#", gSharp = "G#";
        String bbString = "Bb", dbString = "Db", ebString = "Eb", gbString = "Gb", abString = "Ab";
        // Under notation 1, the grey name for the A# cell is "B" rather than "Bb". Any notation
        // other than 1 or 2 keeps the default letter names.
        if (selectedNotationSystem == 1) bbString = "B";
        else if (selectedNotationSystem == 2) {

            aSharp = "La#"; cSharp = "Do#"; dSharp = "Re#"; fSharp = "Fa#"; gSharp = "Sol#";
            bbString = "Sib"; dbString = "Reb"; ebString = "Mib"; gbString = "Solb"; abString = "Lab";
        }

        Spanned s1 = Html.fromHtml("<b>" + aSharp + "</b><br/><small> <font color='#9a9a9a'>" + bbString + "</font> </small>");
        Spanned s2 = Html.fromHtml("<b>" + cSharp + "</b><br/><small> <font color='#9a9a9a'>" + dbString + "</font> </small>");
        Spanned s3 = Html.fromHtml("<b>" + dSharp + "</b><br/><small> <font color='#9a9a9a'>" + ebString + "</font> </small>");
        Spanned s4 = Html.fromHtml("<b>" + fSharp + "</b><br/><small> <font color='#9a9a9a'>" + gbString + "</font> </small>");
        Spanned s5 = Html.fromHtml("<b>" + gSharp + "</b><br/><small> <font color='#9a9a9a'>" + abString + "</font> </small>");

        asharpView.setText(s1);
        csharpView.setText(s2);
        dsharpView.setText(s3);
        fsharpView.setText(s4);
        gsharpView.setText(s5);
    }

    /**
     * Does the same as the method above, and also labels a second set of cells at positions 13,
     * 16, 18, 21 and 23. These are the same five slots moved by twelve, so the list holds two
     * twelve-key grids one after the other and needs at least 24 entries. Both grids get the same
     * Spanned objects.
     */
    public static void replaceSlashedChordsTextSlashedDialog(TableLayout parent, List<Integer> idsList) {

        if (parent == null || idsList == null)
            return;

        final TextView asharpView = parent.findViewById(idsList.get(1));
        final TextView csharpView = parent.findViewById(idsList.get(4));
        final TextView dsharpView = parent.findViewById(idsList.get(6));
        final TextView fsharpView = parent.findViewById(idsList.get(9));
        final TextView gsharpView = parent.findViewById(idsList.get(11));

        final TextView asharpSlashedView = parent.findViewById(idsList.get(13));
        final TextView csharpSlashedView = parent.findViewById(idsList.get(16));
        final TextView dsharpSlashedView = parent.findViewById(idsList.get(18));
        final TextView fsharpSlashedView = parent.findViewById(idsList.get(21));
        final TextView gsharpSlashedView = parent.findViewById(idsList.get(23));

        int selectedNotationSystem  = App.get().getSelectedNotationKey();

        String aSharp = "A#", cSharp = "C#", dSharp = "D#", fSharp = "F#", gSharp = "G#";
        String bbString = "Bb", dbString = "Db", ebString = "Eb", gbString = "Gb", abString = "Ab";
        if (selectedNotationSystem == 1) bbString = "B";
        else if (selectedNotationSystem == 2) {

            aSharp = "La#"; cSharp = "Do#"; dSharp = "Re#"; fSharp = "Fa#"; gSharp = "Sol#";
            bbString = "Sib"; dbString = "Reb"; ebString = "Mib"; gbString = "Solb"; abString = "Lab";
        }

        Spanned s1 = Html.fromHtml("<b>" + aSharp + "</b><br/><small> <font color='#9a9a9a'>" + bbString + "</font> </small>");
        Spanned s2 = Html.fromHtml("<b>" + cSharp + "</b><br/><small> <font color='#9a9a9a'>" + dbString + "</font> </small>");
        Spanned s3 = Html.fromHtml("<b>" + dSharp + "</b><br/><small> <font color='#9a9a9a'>" + ebString + "</font> </small>");
        Spanned s4 = Html.fromHtml("<b>" + fSharp + "</b><br/><small> <font color='#9a9a9a'>" + gbString + "</font> </small>");
        Spanned s5 = Html.fromHtml("<b>" + gSharp + "</b><br/><small> <font color='#9a9a9a'>" + abString + "</font> </small>");

        asharpView.setText(s1);
        csharpView.setText(s2);
        dsharpView.setText(s3);
        fsharpView.setText(s4);
        gsharpView.setText(s5);

        asharpSlashedView.setText(s1);
        csharpSlashedView.setText(s2);
        dsharpSlashedView.setText(s3);
        fsharpSlashedView.setText(s4);
        gsharpSlashedView.setText(s5);
    }

    /**
     * Only the root key is converted, as getKeyFormatted shows it (flats as sharps, like
     * Chord.toString), and the bass key after the slash is used as stored. For example, notation
     * 2 with "D", "m" and "A" gives "Rem/A", and notation 0 with "Bb", "" and "D" gives "A#/D".
     */
    public static String replaceToOtherNotationSystem() {

        String key = App.get().getSlashedKey();
        String type = App.get().getSlashedType();
        String alterKey =App.get().getSlashedAlterKey();

        // A null key becomes "" through getKeyFormatted. A null type or bass key is joined as the
        // text "null".
        return getKeyFormatted(key) + type + "/" + alterKey;
    }

    /**
     * Under notation 1, only "B" changes, to "H". Every other notation, 0 included, goes through
     * the solfège mapping, with flats written as sharps. Callers in this class call it only when
     * the notation is not 0. Text outside the mapping, such as "La" or "A#", is returned
     * unchanged. A null text throws.
     */
    public static String convertToOtherSystem(String text) {

        String chord = text; // returned unchanged when no mapping applies
        int selectedNotationSystem = App.get().getSelectedNotationKey();
        switch (selectedNotationSystem) {

            case 1:
                if (text.equals("B")) chord = "H";
                break;
            default:
                switch (text) {
                    case "A": chord = "La"; break;
                    case "Bb": chord = "La#"; break;
                    case "B": chord = "Si"; break;
                    case "C": chord = "Do"; break;
                    case "Db": chord = "Do#"; break;
                    case "D": chord = "Re"; break;
                    case "Eb": chord = "Re#"; break;
                    case "E": chord = "Mi"; break;
                    case "F": chord = "Fa"; break;
                    case "Gb": chord = "Fa#"; break;
                    case "G": chord = "Sol"; break;
                    case "Ab" : chord = "Sol#"; break;
                }
                break;
        }
        return chord;
    }

    /**
     * Only the part after the first slash is converted, through getKeyFormatted, and the part
     * before it is kept as written. For example, "Am/Bb" under notation 0 gives "Am/A#". The slash
     * must be followed by at least one character: split drops a trailing empty part, and words[1]
     * would then be out of range.
     */
    public static String formatChordText(String chord) {

        String accord = chord;
        if(chord.contains("/")) {

            String[] words = chord.split("/");
            accord = words[0] + "/" + ChordUtil.getKeyFormatted(words[1]);
        }
        return accord;
    }

    /**
     * Without slash, the selected key is formatted and "major" becomes an empty suffix. For
     * example, "Gb" and "m" under notation 2 give "Fa#m", and "C" major gives "C". With slash, the
     * stored slashed key and bass key are used instead, converted only when the notation is not 0.
     * For example, notation 2 with "Bb", "7" and "D" gives "La#7/Re", and notation 0 gives
     * "Bb7/D".
     */
    public static void updateChordText(TextView tv, boolean slashed) {

        String currentChord;

        String key = ChordUtil.getKeyFormatted(App.get().getSelectedKey());
        String type = App.get().getSelectedType();

        if (!slashed) {
            if (App.get().getSelectedNotationKey() != 0) key = ChordUtil.convertToOtherSystem(key);
            if (type != null && type.equals("major")) type = "";
            currentChord = key + type;
            tv.setText(currentChord);
        }
        else {

            key = App.get().getSlashedKey();
            String alterKey = App.get().getSlashedAlterKey();

            if(App.get().getSelectedNotationKey() != 0) {
                key = convertToOtherSystem(App.get().getSlashedKey());
                alterKey = convertToOtherSystem(App.get().getSlashedAlterKey());
            }
            tv.setText(key + App.get().getSlashedType() + "/" + alterKey);
        }
    }

    /**
     * Returns true only when the slashed key, type and bass key are all non-null. Empty strings
     * still count as valid.
     */
    public static boolean isSlashedValuesValid() {

        String akey = App.get().getSlashedKey();
        String atype = App.get().getSlashedType();
        String alterkey = App.get().getSlashedAlterKey();
        if (akey == null || atype == null || alterkey == null) return false;

        return true;
    }
}
