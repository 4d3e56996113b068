/*
 * Shows a list of audio tracks or video trailers from a serialized MediaListModel and picks the
 * list by the intent action. Tapping a track plays it in place, and tapping a trailer opens it in
 * an embedded browser. onCreate wraps each MediaModel in a MediaWrapper and gives the list to
 * MediaListAdapter, whose row clicks call back into the activity. The activity holds at most one
 * player, in mediaPlayer. playAudio tears down the previous player before creating the next one,
 * and finish and the completion listener set the field to null, so each use checks for null first.
 */
package com.torroto.plaza.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torroto.model.MediaListModel;
import com.torroto.model.MediaModel;
import com.torroto.plaza.R;
import com.torroto.plaza.activities.utils.ActivityUtils;
import com.torroto.plaza.activities.utils.MyMediaPlayer;
import com.torroto.plaza.fragments.BaseFragment;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends BaseChildActivity {
	/**
	 * These action values select track mode or trailer mode in onCreate. Any other action leaves
	 * the list without an adapter.
	 */
	public static final String ACTION_GOTO_TRACKLIST = "track";
	public static final String ACTION_GOTO_TRAILER = "trailer";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_TRACKS_LIST = "trackslist";
	private ImageView controlButton;
	/**
	 * playAudio replaces this player, and completion, stopPlaying and finish set it to null, so
	 * any later call may find it null.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener mediaPrepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {

		}
	};
	/**
	 * When playback ends, errors from these calls are swallowed and the field is cleared. The next
	 * playAudio then builds a new player instead of reusing this one.
	 */
	private MediaPlayer.OnCompletionListener mediaCompleted = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				mediaPlayer.release();
				mediaPlayer.reset();
			}
			catch (Exception exc) {}
			mediaPlayer = null;
		}
	};

	@Override
	public void finish() {
		// Stops and releases any held player before the activity closes, so audio does not outlive
		// the screen.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
	}

	@Override
	public BaseFragment getFragment() {
		return null;
	}

	@Override
	public void onCreate(Bundle bundle) {
		ownerizeGui();
		super.onCreate(bundle, R.layout.act_media);

		controlButton = (ImageView) findViewById(R.id.aMediaControlButton);

		Bundle prms = getIntent().getExtras();
		// Both branches do the same work except for which list they take from the model and the
		// flag they pass to the adapter. True makes a row click play audio, and false opens the
		// URL in a browser.
		if (ACTION_GOTO_TRACKLIST.equals(getIntent().getAction())) {
			if (prms != null) {
				setTitle(getString(R.string.audioTracks));
				String title = getIntent().getStringExtra(PARAM_TITLE);
				if (!StringUtil.isEmpty(title)) {
					setSubtitle(Html.fromHtml(title));
				}
				MediaListModel model = (MediaListModel) prms.getSerializable(PARAM_TRACKS_LIST);
				// A missing model closes the activity and returns before sendScreenName, so no
				// screen name is sent.
				if (model == null) {
					finish();
					return;
				}
				List<MediaWrapper> tracks = new ArrayList<>();
				for (MediaModel album : model.getAudios()) {
					tracks.add(new MediaWrapper(album));
				}
				MediaListAdapter adaMedia = new MediaListAdapter(this, tracks, true);
				((ListView) findViewById(R.id.aMediaList)).setAdapter(adaMedia);
			}
		}
		else if (ACTION_GOTO_TRAILER.equals(getIntent().getAction())) {
			if (prms != null) {
				setTitle(getString(R.string.trailers));
				String title = getIntent().getStringExtra(PARAM_TITLE);
				if (!StringUtil.isEmpty(title)) {
					setSubtitle(Html.fromHtml(title));
				}
				MediaListModel model = (MediaListModel) prms.getSerializable(PARAM_TRACKS_LIST);
				if (model == null) {
					finish();
					return;
				}
				List<MediaWrapper> tracks = new ArrayList<>();
				for (MediaModel album : model.getVideos()) {
					tracks.add(new MediaWrapper(album));
				}
				MediaListAdapter adaMedia = new MediaListAdapter(this, tracks, false);
				((ListView) findViewById(R.id.aMediaList)).setAdapter(adaMedia);
			}
		}
		// The title is appended without a separator, so a title of Tracks is sent as MediaTracks.
		sendScreenName("Media" + getTitle());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	/**
	 * The previous player is torn down first. A playing one goes through stopPlaying. An idle one
	 * gets stop and release with errors ignored, because MediaPlayer.stop can throw in some
	 * states.
	 */
	public void playAudio(final String url, final ImageView controlButton, final View loadingIndicator) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				stopPlaying();
			}
			else {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				catch (Exception exc) {}
			}
			mediaPlayer = null;
		}
		try {
			// If construction throws, the error is only logged and mediaPlayer stays null from the
			// step above.
			mediaPlayer = new MyMediaPlayer(this, url, controlButton, loadingIndicator);
			mediaPlayer.setOnPreparedListener(mediaPrepared);
			mediaPlayer.setOnCompletionListener(mediaCompleted);
			mediaPlayer.start();
		}
		catch (Exception exc) {
			Log.e("DE_PLAZA_COM", exc.toString(), exc);
		}
	}

	/**
	 * With no player held, this only clears the field. Errors from stop or release are logged, and
	 * the field is cleared either way.
	 */
	public void stopPlaying() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		catch (Exception exc) {
			Log.e("DE_PLAZA_COM", "Player stopping exception", exc);
		}
		mediaPlayer = null;
	}

	/**
	 * audioContent is fixed at construction and decides what every row click does.
	 */
	public static class MediaListAdapter extends BaseAdapter {
		private MediaActivity parentGui;
		private LayoutInflater inflater;
		private final boolean audioContent;

		public List<MediaWrapper> media;

		public MediaListAdapter(MediaActivity parentGui, List<MediaWrapper> feed, boolean audio) {
			this.parentGui = parentGui;
			this.media = feed;

			this.inflater = (LayoutInflater) this.parentGui.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			audioContent = audio;
		}

		@Override
		public int getCount() {
			return media.size();
		}

		@Override
		public MediaWrapper getItem(int position) {
			return media.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so an id changes when rows are inserted or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores convertView, so rows are never recycled.
			// The holder is stored as the tag but never read back.
			final Holder holder = new Holder();
			View view = inflater.inflate(R.layout.tem_media, null, false);
			holder.title = (TextView) view.findViewById(R.id.tMediaTitle);
			holder.icon = (ImageView) view.findViewById(R.id.tMediaImage);
			holder.loadingIndicator = view.findViewById(R.id.tMediaLoading);
			view.setTag(holder);

			final MediaWrapper item = getItem(position);
			holder.title.setText(Html.fromHtml(item.getName()));
			final String urlStr = item.getUrl();
			holder.icon.setImageResource(R.drawable.play);
			// A row without a URL hides its play icon and gets no click listener, so tapping it
			// does nothing.
			if (StringUtil.isEmpty(urlStr)) {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			else {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (audioContent) {
								// Audio plays through the activity's player with the activity's
								// control button but this row's loading indicator. Anything thrown
								// is logged instead of propagating.
								parentGui.playAudio(urlStr, parentGui.controlButton, holder.loadingIndicator);
							}
							else {
								ActivityUtils.openEmbeddedBrowser(parentGui, parentGui.getOwner(), urlStr, parentGui.getTitle().toString());
							}
						}
						catch (Exception exc) {
							Log.e("DE_PLAZA_COM", "unable to play", exc);
						}
					}
				});
			}
			return view;
		}
	}

	public static class MediaWrapper {
		private final MediaModel media;

		public MediaWrapper(MediaModel track) {
			this.media = track;
		}

		public String getName() {
			return media.getLabel();
		}

		public String getText() {
			return media.getText();
		}

		public String getThumb() {
			return media.getThumbUrl();
		}

		public String getType() {
			// Returns the name() of the model's type value rather than a display label.
			return media.getType().name();
		}

		public String getUrl() {
			return media.getUrl();
		}
	}

	private static class Holder {
		private ImageView icon;
		private View loadingIndicator;
		private TextView title;
	}
}
