/*
 * Loads the chord data off the main thread and installs it. doInBackground builds a Gson with
 * custom adapters for Boolean and Chord. It then parses an Instrument either from the bundled
 * asset or from a file in the app-private chords directory, depending on Persistent's package
 * state. onPreExecute shows a loading dialog, and onPostExecute hands the result to App, restores
 * the saved tuning, calls the listener and hides the dialog, all through the MainFragment
 * singleton.
 */
package com.bratevia.datalayer;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevia.App;
import com.bratevia.MainActivity;
import com.bratevia.datalayer.serializer.BooleanSerializer;
import com.bratevia.datalayer.serializer.ChordDeserializer;
import com.bratevia.fragment.LoadingFragment;
import com.bratevia.fragment.MainFragment;
import com.bratevia.util.SLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataLoader extends AsyncTask<String, Float, Instrument> {

    public static final String CHORDS_PATH = "chords";
    public static final String CHORDS_FILE = "chords_pro.json";
	private OnDone listener;
	
	public DataLoader(OnDone listener) {
		this.listener = listener;
	}

	public interface OnDone{
		void onDone();
	}

    public MainActivity getActivity() {
        if (MainFragment.getInstance() != null) {
            return (MainActivity) MainFragment.getInstance().getActivity();
        }
        return null;
    }

    @Override
    protected Instrument doInBackground(String... params) {


        Instrument ins;
        // The context comes from the MainFragment singleton's activity and is used both for the
        // private directory and for the assets.
        Context context = getActivity();
        try {

            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonb.registerTypeAdapter(Chord.class, new ChordDeserializer());
            Gson gson = gsonb.create();

        SLog.d("asynccc", new Gson().toJson(Persistent.getPersistent()));

        File file = context.getDir(CHORDS_PATH, Context.MODE_PRIVATE);
        File chordsFile = new File(file, DataLoader.CHORDS_FILE);

        // without a downloaded file, fall back to the bundled asset
        if (!chordsFile.exists()) {
            // Both package versions are reset before the hasPackages check below reads Persistent.
            Persistent.getPersistent().currentFreePackageVersion = 0;
            Persistent.getPersistent().currentProPackageVersion = 0;
        }


        if (!Persistent.getPersistent().hasPackages()) {

            // try-with-resources closes the stream or reader even when parsing fails.
            try (InputStream is = getActivity().getAssets().open(DataLoader.CHORDS_FILE)) {
                ins = gson.fromJson(new InputStreamReader(is), Instrument.class);
            }
        } else {
            try (FileReader reader = new FileReader(chordsFile)) {
                ins = gson.fromJson(reader, Instrument.class);
            }
        }


        SLog.d("asynccc", new Gson().toJson(ins.getTuningNames(true)) + " -- " + new Gson().toJson(ins.getTuningNames(false)));
            return ins;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Instrument result) {
        if (App.get() != null && result != null) {
            App.get().setInstrument(result);
            MainFragment.getInstance()
                    .getInstrumentView()
                    .setCurrentTuning(Persistent.getPersistent().selectedTuning);
            // The listener fires only after a non-null result has been installed.
            if (listener != null) {
            listener.onDone();
        }
        }
        // Runs whether or not loading succeeded, so the dialog from onPreExecute is dismissed even
        // on failure.
        MainFragment.getInstance().hideLoading();
    }

    @Override
	protected void onCancelled(Instrument result) {
		
	}

    @Override
    protected void onPreExecute() {
        MainFragment.getInstance().showDialog(new LoadingFragment());
    }

    @Override
    protected void onProgressUpdate(Float... values) {
    }
}
