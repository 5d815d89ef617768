/*
 * Fetches the list of social activities from the backend with a Volley GET request, turns each
 * JSON entry into a SocialFragmentModel and shows them in a vertical RecyclerView. onCreateView
 * prepares the progress dialog and starts the request before it looks up the RecyclerView. This
 * order works because Volley delivers the callbacks on the main thread, so they run only after
 * onCreateView has returned. The dialog is shown while the request runs and is dismissed on
 * success, on a parse failure or on a network error. Each call builds its own RequestQueue and
 * stops it as soon as either callback runs.
 */
package com.zenvolix.babaprayer.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.adapters.RecyclerViewAdapter;
import com.zenvolix.babaprayer.models.SocialFragmentModel;
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment {

    View view;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter built in onResponse, and emptied and refilled on each successful
     * response.
     */
    List<SocialFragmentModel> modelList = new ArrayList<>();

    /**
     * Created at most once per fragment instance and reused if the view is created again.
     */
    private ProgressDialog progressDialog;

    public SocialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_social, container, false);
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createProgressDialog(getContext());
        }
        // Makes sure the dialog starts hidden, since getSocialActivityImages shows it straight
        // away.
        progressDialog.dismiss();
        // The request starts before recyclerView is assigned; the response cannot arrive before
        // this method returns, because Volley delivers it on this same main thread.
        getSocialActivityImages();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    private void getSocialActivityImages() {
        progressDialog.show();
        // A new queue is made for each call and stopped in whichever callback runs, so no queue
        // outlives its request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://backend.example/saibaba/ci/api/social_activity/all_social_activity";
        Map<String, String> map = new HashMap<>();
        url = AppData.ConstructUrl(url, map);
        // The null check only guards the log call; the request below is still built with whatever
        // url holds.
        if (url != null) {
            Log.v("socialActivityReq", url);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        requestQueue.stop();
                        try {
                            Log.v("SocialActivityResponse", response.toString());
                            // If status is false, nothing is parsed and the list on screen stays
                            // as it was. A missing status key throws and goes to the catch block.
                            boolean status = response.getBoolean("status");
                            if (status) {
                                JSONArray array = response.getJSONArray("social_activities");
                                // Clearing first keeps a repeated response from adding the same
                                // activities twice.
                                modelList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    String image1 = "", image2 = "", image3 = "";
                                    List<String> detailedImagesList = new ArrayList<>();
                                    SocialFragmentModel socialFragmentModel;
                                    JSONObject object = array.getJSONObject(i);
                                    String activityName = object.getString("activity_name");
                                    String activityDate = object.getString("activity_date");
                                    String place = object.getString("place");
                                    // Each getString throws JSONException if its key is missing.
                                    // That stops the loop in the catch block, with the list partly
                                    // filled and no adapter set.
                                    image1 = object.getString("image1");
                                    image2 = object.getString("image2");
                                    image3 = object.getString("image3");
                                    // Empty image fields are skipped, so the list holds zero to
                                    // three URLs in the order image1, image2, image3. For example,
                                    // "a.jpg", "" and "c.jpg" give [a.jpg, c.jpg].
                                    if (!image1.isEmpty()) {
                                        //adding images to list
                                        detailedImagesList.add(image1);
                                    }
                                    if (!image2.isEmpty()) {
                                        //adding images to list
                                        detailedImagesList.add(image2);
                                    }
                                    if (!image3.isEmpty()) {
                                        //adding images to list
                                        detailedImagesList.add(image3);
                                    }
                                    // The title joins name and place, so "Camp" and "Town" become
                                    // "Camp, Town".
                                    socialFragmentModel = new SocialFragmentModel(activityName + ", " + place, activityDate, detailedImagesList);
                                    modelList.add(socialFragmentModel);
                                }
                                // A new adapter is attached on each successful response instead of
                                // notifying an existing one.
                                RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), modelList); // Creating the RecyclerViewAdapter
                                recyclerView.setAdapter(adapter);// set the Adapter to RecyclerView

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                requestQueue.stop();
                Log.v("socialActivityError", error.toString());
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH makes Volley take this request ahead of lower-priority requests waiting in
                // the same queue.
                return Priority.HIGH;
            }
        };
        // Clearing the cache forces a fresh fetch and avoids a stored response.
        requestQueue.getCache().clear();
        // Sets a 20-second initial timeout, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

}
