/*
 * Shows one shared video at a time from the Firestore "CommonFolder" collection and lets the user
 * watch it or skip to the next one. findingOnCommon and FirstLoad walk the collection's document
 * IDs by the shared counter. They reject empty IDs, the user's own email and any ID found among
 * the values of the user's "MySubscriptions" document. For the first ID that passes, they read its
 * Email and CommonVideoID fields and show its thumbnail panel. The Watch button asks the videos
 * endpoint for that video's channel ID and opens YoutubeMainActivity with the email, video ID and
 * channel ID, while onStart and onResume reset counter to 0 and hide the panel before each new
 * walk.
 */
package belrario.youtube.google.ugo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every Firestore listener here is registered against getActivity(), and both loading dialogs are
 * built from it, so a walk depends on the fragment being attached to its hosting activity.
 */
public class ViewsFragment extends Fragment {

    /**
     * Target of the Glide load that shows the chosen entry's default thumbnail.
     */
    ImageView imageView;
    public static final String USER_EMAIL = "userEmailId";
    public static final String UTVIDEOID = "youtube_video_selected";
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseFirestore fStore = FirebaseFirestore.getInstance();
    /**
     * Panel for the current offer; it is set INVISIBLE while a walk searches or after a reset, and
     * set VISIBLE only once an entry's thumbnail load has been started.
     */
    private LinearLayout linearLayout;
    /**
     * Index into the list of CommonFolder document IDs, in the order the query returns them. Skips
     * and rejections add 1, and reaching the list size wraps it back to 0: with 3 entries, Skip on
     * index 2 gives 3, and the next step sees 3 >= 3 and restarts at 0.
     */
    private int counter =0;
    ProgressBar progressBar;
    /**
     * Started at the beginning of each findingOnCommon step and dismissed on each of its exits;
     * FirstLoad never touches it.
     */
    LoadingDialog loadingDialog;
    LoadingDialog loadingDialogzero;
    /**
     * Document ID under test in the current step. It is compared with the user's email and with
     * the subscription values, and it names the document read for the video. It is cleared to
     * empty whenever counter resets.
     */
    String videoEmail;
    /**
     * Video ID of the shown entry, taken from its CommonVideoID field; it builds both the
     * thumbnail address and the request in WatchVideo, and stays null until some entry has been
     * shown.
     */
    String cvideoID;
    /**
     * Set from the parsed response just before YoutubeMainActivity is started.
     */
    String cvideoChannelId;
    /**
     * The shown entry's Email field, passed on as the EMAIL extra.
     */
    String cvideoEmail;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_views, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        linearLayout = view.findViewById(R.id.view_profile);
        // Hidden until a walk has found an entry to offer.
        linearLayout.setVisibility(View.INVISIBLE);
        imageView=view.findViewById(R.id.imageView5);
        // Built here so that both dialogs exist before onStart, which runs after this method and
        // dismisses loadingDialog.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialogzero = new LoadingDialog(getActivity());

        // Watch acts on whatever cvideoID the last finished walk step stored.
        view.findViewById(R.id.watchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchVideo();
            }
        });
        // Skip hides the current offer and moves one index forward before a step that uses the
        // loading dialog; if that passes the end of the list, the step wraps to index 0.
        view.findViewById(R.id.skipBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.INVISIBLE);
                counter=counter+1;
                findingOnCommon();
            }
        });
    }

    /**
     * Walks "CommonFolder" from counter until an entry is non-empty, is not the user's own and is
     * not already subscribed to. It then loads that entry's thumbnail and shows the panel. Every
     * rejected entry or unsuccessful read dismisses the dialog and calls this method again, so
     * each step runs a fresh query of the whole collection. The listeners are tied to the activity,
     * so the walk stops when the screen stops; onResume starts a new one.
     */
    public void findingOnCommon(){
        loadingDialog.startLoadingDialog();
        // The whole collection is read again on every step, so entries added or removed between
        // steps change which ID sits at counter.
        FirebaseFirestore.getInstance().collection("CommonFolder")
                .get()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task){

                        if(task.isSuccessful()){
                            // Only the document IDs are kept; they are compared below as emails.
                            List<String> videoemaillist = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                videoemaillist.add(document.getId());
                            }
                            // An empty collection queries again at once, with no delay, until an
                            // entry appears.
                            if(videoemaillist.isEmpty()) {
                                loadingDialog.dismissDialog();
                                findingOnCommon();
                            }
                            else {
                                // The in-range case; the out-of-range case wraps further down.
                                if(counter<videoemaillist.size()){
                                    videoEmail =videoemaillist.get(counter);
                                    // An empty ID can't be matched or read, so it is stepped over.
                                    if(videoEmail.isEmpty()){
                                        counter=counter+1;
                                        loadingDialog.dismissDialog();
                                        findingOnCommon();
                                    }
                                    else{
                                        // The user's own entry is never offered.
                                        if(videoEmail.equals(firebaseAuth.getCurrentUser().getEmail())) {
                                            counter=counter+1;
                                            loadingDialog.dismissDialog();
                                            findingOnCommon();
                                        }
                                        else {
                                                // Reads the subscriptions document stored under the
                                                // user's email to see whether this entry is already
                                                // subscribed to.
                                                FirebaseFirestore.getInstance().collection("MySubscriptions").document(firebaseAuth.getCurrentUser().getEmail()).get()
                                                        .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentSnapshot> taskItem) {
                                                                if (taskItem.isSuccessful()) {
                                                                    DocumentSnapshot document = taskItem.getResult();
                                                                    // A missing subscriptions document is reported as a
                                                                    // connection failure, and the same index is tried
                                                                    // again without moving counter.
                                                                    if (document.exists()) {
                                                                        Map map = document.getData();
                                                                        // An existing but empty subscriptions document is
                                                                        // also retried at the same index.
                                                                        if (map.isEmpty()) {
                                                                            Toast.makeText(getContext(), "Connection Failure. Please try again.", Toast.LENGTH_SHORT).show();
                                                                            loadingDialog.dismissDialog();
                                                                            findingOnCommon();
                                                                        } else {
                                                                            // Only offer videos of users the current user has not subscribed to yet
                                                                            if (!map.containsValue(videoEmail)) {

                                                                                // containsValue matched nothing, so this reads the
                                                                                // entry's own document for the data to show.
                                                                                FirebaseFirestore.getInstance().collection("CommonFolder").document(videoEmail).get()
                                                                                        .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                                                                                            @Override
                                                                                            public void onComplete(@NonNull Task<DocumentSnapshot> taskItem) {

                                                                                                if (taskItem.isSuccessful()) {
                                                                                                    DocumentSnapshot document = taskItem.getResult();
                                                                                                    if (document.exists()) {
                                                                                                        Map videoIdmap = document.getData();
                                                                                                        // An empty entry document is retried at the same
                                                                                                        // index, not skipped.
                                                                                                        if (videoIdmap.isEmpty()) {
                                                                                                            Toast.makeText(getContext(), "Connection Failure. Please try again.", Toast.LENGTH_SHORT).show();
                                                                                                            loadingDialog.dismissDialog();
                                                                                                            findingOnCommon();
                                                                                                        } else {
                                                                                                            // These fields fill cvideoEmail and cvideoID for
                                                                                                            // WatchVideo.
                                                                                                            cvideoEmail = videoIdmap.get("Email").toString();
                                                                                                            cvideoID = videoIdmap.get("CommonVideoID").toString();
                                                                                                            // Glide is bound to this fragment, so the image load
                                                                                                            // follows its lifecycle; the address is built from
                                                                                                            // cvideoID alone.
                                                                                                            Glide.with(ViewsFragment.this).load("https://i.ytimg.com/vi/" + cvideoID + "/default.jpg").into(imageView);
                                                                                                            // The walk ends here with counter left on this
                                                                                                            // entry, so Skip moves on to the next one.
                                                                                                            linearLayout.setVisibility(View.VISIBLE);
                                                                                                            loadingDialog.dismissDialog();
                                                                                                        }
                                                                                                    } else {
                                                                                                        // The entry's document no longer exists, so the same
                                                                                                        // index is read again.
                                                                                                        loadingDialog.dismissDialog();
                                                                                                        findingOnCommon();
                                                                                                    }

                                                                                                } else {
                                                                                                    // This read has no failure listener, so an
                                                                                                    // unsuccessful read retries from this complete
                                                                                                    // listener.
                                                                                                    loadingDialog.dismissDialog();
                                                                                                    findingOnCommon();
                                                                                                }
                                                                                            }
                                                                                        });

                                                                            } else {
                                                                                // Already subscribed: move on to the next ID. Only
                                                                                // here does passing the last ID bring up the alert
                                                                                // instead of wrapping.
                                                                                counter = counter + 1;
                                                                                if (counter < videoemaillist.size()) {
                                                                                    loadingDialog.dismissDialog();
                                                                                    findingOnCommon();

                                                                                } else{
                                                                                    loadingDialog.dismissDialog();
                                                                                    // The alert can't be cancelled, so the user must
                                                                                    // choose. Retry runs a step with counter equal to
                                                                                    // the list size, which lands in the wrap branch and
                                                                                    // restarts at 0; Later closes the alert and leaves
                                                                                    // the panel hidden. Example: with two entries that
                                                                                    // are both subscribed, counter goes 0 to 1 to 2, and
                                                                                    // 2 is not below 2.
                                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                                    builder.setMessage("Service is currently unavailable. Please try again later..");
                                                                                    builder.setCancelable(false);
                                                                                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            findingOnCommon();
                                                                                        }
                                                                                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
                                                                                    builder.create().show();
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(getContext(), "Connection Failed! Please try again", Toast.LENGTH_SHORT).show();
                                                                        loadingDialog.dismissDialog();
                                                                        findingOnCommon();
                                                                    }

                                                                } else {
                                                                    loadingDialog.dismissDialog();
                                                                    // The failure listener below reads again.
                                                                }

                                                            }
                                                        }).addOnFailureListener(getActivity(), new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                // Retries the subscriptions read for the same index;
                                                                // counter is unchanged.
                                                                loadingDialog.dismissDialog();
                                                                findingOnCommon();
                                                            }
                                                        });
                                        }

                                    }
                                }
                                else{ videoEmail="";
                                    // counter ran past the end, for instance through Skip on the
                                    // last entry, so the walk wraps to the first entry and queries
                                    // again.
                                    counter=0;
                                    linearLayout.setVisibility(View.INVISIBLE);
                                    loadingDialog.dismissDialog();
                                    findingOnCommon();}
                            }
                        }
                        else{videoEmail="";
                            // The list query was unsuccessful, so the walk resets to the first
                            // entry; the failure listener below queries again.
                            counter=0;
                            linearLayout.setVisibility(View.INVISIBLE);
                            loadingDialog.dismissDialog();}
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Repeats the reset that the unsuccessful branch above already made, and then
                // queries again from index 0.
                videoEmail="";
                counter=0;
                linearLayout.setVisibility(View.INVISIBLE);
                loadingDialog.dismissDialog();
                findingOnCommon();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Returning to the screen always starts from the first entry with the panel hidden; a
        // video shown earlier is not kept. The walk itself starts in onResume, which Android
        // calls right after onStart, so that only one walk moves counter. A walk that the stop cut
        // short leaves its loading dialog up, so it goes here.
        loadingDialog.dismissDialog();
        linearLayout.setVisibility(View.INVISIBLE);
        videoEmail="";
        counter=0;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The one place that starts FirstLoad on a start or return to the screen.
        linearLayout.setVisibility(View.INVISIBLE);
        videoEmail="";
        counter=0;
        FirstLoad();
    }
    // Same lookup as findingOnCommon, but without the loading dialog
    public void FirstLoad(){
        // Runs from onResume and from its own Retry button, while Skip runs later steps through
        // findingOnCommon. With no dialog showing, Skip can be tapped while this walk is still in
        // flight, and both walks then move the same counter.
        FirebaseFirestore.getInstance().collection("CommonFolder")
                .get()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task){

                        if(task.isSuccessful()){
                            List<String> videoemaillist = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                videoemaillist.add(document.getId());
                            }
                            // An empty collection queries again at once, with nothing shown to the
                            // user.
                            if(videoemaillist.isEmpty()) {
                                FirstLoad();
                            }
                            else {
                                // Same order of checks as findingOnCommon: range, empty ID, own
                                // ID, then subscriptions.
                                if(counter<videoemaillist.size()){
                                    videoEmail =videoemaillist.get(counter);
                                    if(videoEmail.isEmpty()){
                                        counter=counter+1;
                                        FirstLoad();
                                    }
                                    else{
                                        if(videoEmail.equals(firebaseAuth.getCurrentUser().getEmail())) {
                                            counter=counter+1;
                                            FirstLoad();
                                        }
                                        else {
                                                // Reads the subscriptions document stored under the
                                                // user's email.
                                                FirebaseFirestore.getInstance().collection("MySubscriptions").document(firebaseAuth.getCurrentUser().getEmail()).get()
                                                        .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentSnapshot> taskItem) {
                                                                if (taskItem.isSuccessful()) {
                                                                    DocumentSnapshot document = taskItem.getResult();
                                                                    // A missing subscriptions document shows a toast and
                                                                    // retries at the same index.
                                                                    if (document.exists()) {
                                                                        Map map = document.getData();
                                                                        if (map.isEmpty()) {
                                                                            Toast.makeText(getContext(), "Connection Failure. Please try again.", Toast.LENGTH_SHORT).show();
                                                                            FirstLoad();
                                                                        } else {
                                                                            if (!map.containsValue(videoEmail)) {

                                                                                // Not subscribed, so this reads the entry's document
                                                                                // for its Email and CommonVideoID.
                                                                                FirebaseFirestore.getInstance().collection("CommonFolder").document(videoEmail).get()
                                                                                        .addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
                                                                                            @Override
                                                                                            public void onComplete(@NonNull Task<DocumentSnapshot> taskItem) {

                                                                                                if (taskItem.isSuccessful()) {
                                                                                                    DocumentSnapshot document = taskItem.getResult();
                                                                                                    if (document.exists()) {
                                                                                                        Map videoIdmap = document.getData();
                                                                                                        // An empty entry document is retried at the same
                                                                                                        // index.
                                                                                                        if (videoIdmap.isEmpty()) {
                                                                                                            Toast.makeText(getContext(), "Connection Failure. Please try again.", Toast.LENGTH_SHORT).show();
                                                                                                            FirstLoad();
                                                                                                        } else {
                                                                                                            cvideoEmail = videoIdmap.get("Email").toString();
                                                                                                            cvideoID = videoIdmap.get("CommonVideoID").toString();
                                                                                                            Glide.with(ViewsFragment.this).load("https://i.ytimg.com/vi/" + cvideoID + "/default.jpg").into(imageView);
                                                                                                            // There is no dialog to dismiss; the walk ends here
                                                                                                            // with the offer shown.
                                                                                                            linearLayout.setVisibility(View.VISIBLE);
                                                                                                        }
                                                                                                    } else {
                                                                                                        // A missing entry document is retried at the same
                                                                                                        // index.
                                                                                                        FirstLoad();
                                                                                                    }

                                                                                                } else {
                                                                                                    // This read has no failure listener, so the retry
                                                                                                    // happens here.
                                                                                                    FirstLoad();
                                                                                                }
                                                                                            }
                                                                                        });

                                                                            } else {
                                                                                // Already subscribed: advance, and bring up the
                                                                                // alert only when this passes the last ID.
                                                                                counter = counter + 1;
                                                                                if (counter < videoemaillist.size()) {
                                                                                    FirstLoad();

                                                                                } else {
                                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                                    builder.setMessage("Service is currently unavailable. Please try again later..");
                                                                                    builder.setCancelable(false);
                                                                                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            // Retry restarts through FirstLoad with counter at
                                                                                            // the list size, which wraps to index 0.
                                                                                            FirstLoad();
                                                                                        }
                                                                                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
                                                                                    builder.create().show();
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(getContext(), "Connection Failed! Please try again", Toast.LENGTH_SHORT).show();
                                                                        FirstLoad();
                                                                    }

                                                                } else {
                                                                    // The failure listener below reads again.
                                                                }

                                                            }
                                                        }).addOnFailureListener(getActivity(), new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                // Retries the subscriptions read at the same index.
                                                                FirstLoad();
                                                            }
                                                        });
                                        }

                                    }
                                }
                                else{ videoEmail="";
                                    // Past the end: wrap to the first entry and query again.
                                    counter=0;
                                    linearLayout.setVisibility(View.INVISIBLE);
                                    FirstLoad();}
                            }
                        }
                        else{videoEmail="";
                            // Only resets here; the failure listener below queries again.
                            counter=0;
                            linearLayout.setVisibility(View.INVISIBLE);}
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                videoEmail="";
                counter=0;
                linearLayout.setVisibility(View.INVISIBLE);
                // Retries the list query from index 0.
                FirstLoad();
            }
        });
    }




    private void WatchVideo(){


        // Requests the snippet part for cvideoID; the channel ID is read from that snippet.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + cvideoID + "&key=YOUR_API_KEY";



        // Volley calls one of the two listeners on the main thread once the request finishes.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The screen was left before the answer came.
                        if (!isAdded()) {
                            return;
                        }
                        // Pulls the channelId value out of the raw response text
                        String[] str= response.toString().split("\"channelId\":\"");
                        // If the marker is missing, split returns a single element and channelId
                        // becomes empty. Example: text containing "channelId":"UCx","title":"T"
                        // gives str[1] beginning UCx","title", and the second split keeps UCx. If
                        // the title text does not follow, element 0 is the whole rest of the text.
                        String channelId = str.length > 1 ? str[1].split("\",\"title\":")[0] : "";
                        if(channelId.isEmpty()){
                            Toast.makeText(getContext(), "Connection Failure", Toast.LENGTH_SHORT).show();
                            // Calling onResume resets the walk to index 0 with the panel hidden,
                            // so the offer becomes the walk's first eligible entry again.
                            onResume();
                        }
                        else {

                            // Kept in the field as well as passed as the CHANNELID extra.
                            cvideoChannelId = channelId;
                            // The extras are the shown entry's Email value, its video ID and the
                            // parsed channel ID, under EMAIL, VIDEOID and CHANNELID.
                            Intent intent = new Intent(getActivity(), YoutubeMainActivity.class).putExtra("EMAIL", cvideoEmail).putExtra("VIDEOID", cvideoID).putExtra("CHANNELID", cvideoChannelId);
                            startActivity(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The screen was left before the answer came.
                        if (!isAdded()) {
                            return;
                        }
                        // Any Volley error shows a toast; tapping Watch sends the request again.
                        Toast.makeText(getContext(), "Connection Failed! Please try again", Toast.LENGTH_LONG).show();
                    }

        });



        // Queued through MySingleton; WatchVideo returns at once, and the listeners above handle
        // the answer.
        MySingleton.getInstance(getContext()).addToRequestQue(objectRequest);

    }
}
