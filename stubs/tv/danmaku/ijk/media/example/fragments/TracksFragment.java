// Stand-in for ijkplayer's sample (tv.danmaku.ijk.media.example.fragments.TracksFragment): lists the holder's tracks.
package tv.danmaku.ijk.media.example.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class TracksFragment extends Fragment {
    public static TracksFragment newInstance() {
        return new TracksFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        List<String> names = new ArrayList<>();
        if (getActivity() instanceof ITrackHolder) {
            ITrackInfo[] tracks = ((ITrackHolder) getActivity()).getTrackInfo();
            if (tracks != null) {
                for (ITrackInfo track : tracks) names.add(track.getInfoInline());
            }
        }
        // Only lists each track's info line, and nothing here calls selectTrack or deselectTrack,
        // unlike the sample's fragment, which switches tracks through the holder.
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }

    public interface ITrackHolder {
        ITrackInfo[] getTrackInfo();

        int getSelectedTrack(int trackType);

        void selectTrack(int stream);

        void deselectTrack(int stream);
    }
}
