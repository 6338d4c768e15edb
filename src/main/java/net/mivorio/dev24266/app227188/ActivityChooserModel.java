/*
 * Keeps the activities resolved for one intent, ordered by how often each was picked, along with a
 * history of picks stored as XML. get returns the shared instance for a file name and reads the
 * file only when it creates that instance. setIntent fills the list. chooseActivity appends a
 * pick, rewrites the whole file and re-sorts. ActivityChooserView reads the list by index and
 * calls chooseActivity when the user picks.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that take an intent, most used first. Each choice is recorded in a history file
 * (XML in the app's private files), so the order carries over between runs. There is one model per
 * history file name.
 */
public final class ActivityChooserModel {

	/**
	 * The cap counts picks, not distinct activities. The 51st pick drops the oldest one, so the
	 * ordering reflects only the last 50 choices.
	 */
	private static final int MAX_HISTORY_SIZE = 50;
	private static final String TAG_RECORD = "historical-record";
	private static final String ATTRIBUTE_ACTIVITY = "activity";

	/**
	 * This map lives for the whole process and entries are never removed, so each file name keeps
	 * one model and its history in memory.
	 */
	private static final Map<String, ActivityChooserModel> models = new HashMap<String, ActivityChooserModel>();

	private final Context context;
	private final String historyFileName;
	/** Chosen components, oldest first. */
	private final List<String> history = new ArrayList<String>();
	private final List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
	private Intent intent;
	private OnChooseActivityListener listener;

	private ActivityChooserModel(Context context, String historyFileName) {
		// The application context is stored instead of the caller's context, so a model cached in
		// models does not keep an activity reachable.
		this.context = context.getApplicationContext();
		this.historyFileName = historyFileName;
		readHistory();
	}

	public static ActivityChooserModel get(Context context, String historyFileName) {
		// Lookup, creation and the constructor's readHistory all run under one lock. Two callers
		// with the same name therefore get the same model, and the file is read once.
		synchronized (models) {
			ActivityChooserModel model = models.get(historyFileName);
			if (model == null) {
				model = new ActivityChooserModel(context, historyFileName);
				models.put(historyFileName, model);
			}
			return model;
		}
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
		// The list is cleared even for a null intent, which leaves zero activities; chooseActivity
		// then returns null.
		activities.clear();
		if (intent != null) {
			activities.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
		}
		sortActivities();
	}

	public void setOnChooseActivityListener(OnChooseActivityListener listener) {
		this.listener = listener;
	}

	public int getActivityCount() {
		return activities.size();
	}

	public ResolveInfo getActivity(int index) {
		return activities.get(index);
	}

	/**
	 * Records the choice and returns the intent aimed at the chosen activity, or null when there
	 * is no intent or the listener has handled it.
	 */
	public Intent chooseActivity(int index) {
		if (intent == null) {
			return null;
		}
		// index is a position in the current sorted order, and that order can change after this
		// call re-sorts. Callers must re-read positions afterwards.
		ActivityInfo info = activities.get(index).activityInfo;
		ComponentName chosen = new ComponentName(info.packageName, info.name);
		Intent choice = new Intent(intent);
		choice.setComponent(chosen);

		// Picks are stored as flattened component names, the same form countOf builds, so counts
		// read from the file match the resolved activities.
		history.add(chosen.flattenToString());
		while (history.size() > MAX_HISTORY_SIZE) {
			history.remove(0);
		}
		writeHistory();
		sortActivities();

		// The listener receives its own copy, so changes it makes do not reach the returned
		// intent.
		if (listener != null && listener.onChooseActivity(this, new Intent(choice))) {
			return null;
		}
		return choice;
	}

	// Most chosen first; the sort is stable, so ties keep the package manager's order.
	private void sortActivities() {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (String name : history) {
			Integer count = counts.get(name);
			counts.put(name, count == null ? 1 : count + 1);
		}
		Collections.sort(activities, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				// Counts lie between 0 and 50, so the subtraction cannot overflow. For example, b
				// picked 3 times and a picked once gives 2, which puts b first.
				return countOf(b) - countOf(a);
			}

			private int countOf(ResolveInfo info) {
				Integer count = counts.get(new ComponentName(info.activityInfo.packageName,
						info.activityInfo.name).flattenToString());
				return count == null ? 0 : count;
			}
		});
	}

	private void readHistory() {
		FileInputStream in;
		try {
			in = context.openFileInput(historyFileName);
		}
		catch (FileNotFoundException e) {
			// Nothing chosen yet.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Every historical-record start tag in the file is taken, in file order, so the
			// history stays oldest first. A record without an activity attribute is skipped.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
					String activity = parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY);
					if (activity != null) {
						history.add(activity);
					}
				}
			}
		}
		catch (XmlPullParserException e) {
			// A damaged file keeps what was read before the damage.
		}
		catch (IOException e) {
		}
		finally {
			try {
				// Closing happens in finally, so a parse error or I/O failure still releases the
				// file.
				in.close();
			}
			catch (IOException e) {
			}
		}
	}

	private void writeHistory() {
		try {
			// Each write truncates the file and writes the full capped list, so the file holds the
			// current history rather than appended entries.
			FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (String activity : history) {
					serializer.startTag(null, TAG_RECORD);
					serializer.attribute(null, ATTRIBUTE_ACTIVITY, activity);
					serializer.endTag(null, TAG_RECORD);
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			// The choice still counts for this run.
		}
	}
}
