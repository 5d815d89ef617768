/*
 * Lists devotees' experiences fetched from the server and lets the user post a new one through a
 * dialog. onCreateView sets up the list and the progress dialog, then calls getDevoteesExp, which
 * fetches all entries and sets a RecyclerView adapter over modelList. The add button opens a
 * dialog, and once isAddDevoteesExp accepts its input, that input goes to addDevotesApi. Both
 * requests follow the same pattern: show the progress dialog, build a GET URL from a parameter
 * map, then dismiss the dialog and stop their one-off queue on response or error. The user id and
 * first name come from the Baba_PrfValues preferences.
 */
package com.zenvolix.babaprayer.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.adapters.DevoteesAdapter;
import com.zenvolix.babaprayer.models.DevoteesModel;
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevoteesExperienceFragment extends Fragment
{
    View view;
    private ProgressDialog progressDialog;
    /**
     * Read for the user id and first name sent with each new experience. It is assigned in
     * onCreateView, so addDevotesApi depends on the view having been created first.
     */
    private SharedPreferences preferences;

    /**
     * Reused across loads; it is cleared before each successful refill so repeated loads don't
     * duplicate entries.
     */
    List<DevoteesModel> modelList = new ArrayList<>();
    RecyclerView devoteesRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_devotees_experience, container, false);

        preferences = getActivity().getSharedPreferences("Baba_PrfValues", Context.MODE_PRIVATE);
        devoteesRecycler = view.findViewById(R.id.devotees_recycler);
        ImageView addDevoteesBtn = view.findViewById(R.id.add_devotees_btn);

        devoteesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        //progress bar will be initialized here
        if(progressDialog == null)
        {
            // Created only while the field is null and dismissed at once, so it stays hidden until
            // a request shows it.
            progressDialog = CustomProgressDialog.createProgressDialog(getContext());
        }
        progressDialog.dismiss();

        // Runs on every view creation, so returning to this fragment fetches the list again.
        getDevoteesExp();

        addDevoteesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
                dialog.setContentView(R.layout.add_devotees_experience_dialog);

                final EditText addExpTitle = dialog.findViewById(R.id.add_exp_title);
                final EditText addExperienceTxt = dialog.findViewById(R.id.add_experience_txt);
                Button addBtn = dialog.findViewById(R.id.add_experience_btn);

                dialog.show();

                addBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The dialog stays open when validation fails so the field errors stay
                        // visible; it closes only after the request has been queued.
                        if(isAddDevoteesExp(addExpTitle, addExperienceTxt))
                        {
                            addDevotesApi(addExpTitle.getText().toString(), addExperienceTxt.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return view;
    }

    private boolean isAddDevoteesExp(EditText addExpTitle, EditText addExperienceTxt)
    {
        // Checks the title before the text, so when both are empty only the title gets an error. A
        // whitespace-only entry is not empty and passes.
        if(addExpTitle.getText().toString().isEmpty())
        {
            addExpTitle.setError("Experience title is empty");
            return false;
        }
        else if(addExperienceTxt.getText().toString().isEmpty())
        {
            addExperienceTxt.setError("Experience comments is empty");
            return false;
        }

        return true;
    }

    private void addDevotesApi(String title, String experience)
    {

        progressDialog.show();

        Date currentDate = Calendar.getInstance().getTime();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. The result is a
        // four-digit year, a two-digit month and a two-digit day joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String currentTime = dateFormat.format(currentDate);

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        HashMap<String, String> params = new HashMap<>();

        // Missing preferences fall back to empty strings, which are still sent.
        String userId = preferences.getString("UserId", "");
        String fName = preferences.getString("FirstName", "");

        params.put("user_id", userId);
        params.put("name", fName);
        params.put("title", title);
        params.put("experience", experience);
        params.put("experience_date", currentTime);


        String url = AppData.ConstructUrl("http://prayer-app.example/saibaba/ci/api/devotees_experience/add_devotees_experience", params);

        if(url != null)
        {
            Log.v("addDevoteesExpReq", url);
        }

        // The parameter map is used only to build the URL; the request itself carries an empty
        // JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                queue.stop();

                // The fragment may be detached by the time the response arrives. UI work is
                // skipped then, though the dialog and queue are already released.
                if(getActivity() == null)
                {
                    return;
                }

                try
                {
                    boolean status = response.getBoolean("status");

                    // A false status shows nothing, and the list is not reloaded even on success.
                    if(status)
                    {
                        Toast.makeText(getActivity(), "Thanks for your comments!", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                queue.stop();

                if(error.getMessage() != null)
                {
                    Log.v("AddDevoteesError", error.toString());
                }
            }
        })
        {
            // Marks the request as high priority within its queue.
            @Override
            public Priority getPriority()
            {
                return Priority.HIGH;
            }
        };

        // Clearing the cache before adding the request keeps a cached reply from being served in
        // place of a fresh one.
        queue.getCache().clear();
        // Each attempt waits up to 20000 ms (20 s); the retry count and backoff multiplier are
        // Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    private void getDevoteesExp()
    {
        progressDialog.show();

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        HashMap<String, String> params = new HashMap<>();

        // No parameters are needed to fetch all experiences.
        String url = AppData.ConstructUrl("http://prayer-app.example/saibaba/ci/api/devotees_experience/all_devotees_experience", params);

        if(url != null)
        {
            Log.v("allDevoteesExpReq", url);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                queue.stop();

                if(getActivity() == null)
                {
                    return;
                }

                try
                {
                    boolean status = response.getBoolean("status");

                    if(status)
                    {
                        JSONArray jsonArray = response.getJSONArray("devotees_experience");
                        // Cleared only once status is true, so a failed load keeps the entries
                        // from the earlier load.
                        modelList.clear();

                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            // Any missing field throws JSONException and leaves the loop, so the
                            // adapter is not replaced and modelList keeps only the entries read so
                            // far.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("name");
                            String content = jsonObject.getString("experience");
                            String title = jsonObject.getString("title");
                            String date = jsonObject.getString("experience_date");

                            // The constructor takes name, content, date, then title, which differs
                            // from the order in which the fields are read.
                            modelList.add(new DevoteesModel(name, content, date, title));

                            Log.v("DevoteesResponse", response.toString());
                        }

                        // A new adapter is set after every successful load rather than notifying
                        // the existing one.
                        devoteesRecycler.setAdapter(new DevoteesAdapter(getActivity(), modelList));
                    }
                }
                catch (JSONException e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
              }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Errors only dismiss the dialog and log; the user sees no message and the list
                // stays as it was.
                progressDialog.dismiss();
                queue.stop();

                if(error.getMessage() != null)
                {
                    Log.v("allDevoteesError", error.toString());
                }
            }
        })
        {
            @Override
            public Priority getPriority()
            {
                return Priority.HIGH;
            }
        };

        queue.getCache().clear();
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }
}
