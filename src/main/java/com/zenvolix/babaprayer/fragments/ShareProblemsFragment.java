/*
 * Lets the user submit a problem with a category to the server. onClick reacts only to the send
 * button and runs isValid. When the input is valid, it calls addProblems, which reads the text and
 * the chosen category, stamps the current date and time, and sends them with the stored user id as
 * a GET request. The progress dialog is shown for the request and dismissed in both the response
 * and error listeners, which also stop the one-off queue.
 */
package com.zenvolix.babaprayer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareProblemsFragment extends Fragment implements View.OnClickListener
{

    /**
     * Index 0 is a placeholder that isValid rejects by position, so real categories start at index
     * 1.
     */
    private String category_problems[] ={"Select ...","Money","Marrige","Love","Job","Relation Issues","Others"};
    private Spinner mproblemcategory_Spinner;
    EditText problemET;
    Button send;
    private ProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        View view=inflater.inflate(R.layout.fragment_share_problems, container, false);
        // Same Baba_PrfValues file the devotees screen reads; only UserId is used here.
        preferences = getActivity().getSharedPreferences("Baba_PrfValues", Context.MODE_PRIVATE);
        editor=preferences.edit();
        send=view.findViewById(R.id.send_btn);
        mproblemcategory_Spinner=view.findViewById(R.id.category_spinner);

        ArrayAdapter problemcatArray = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,category_problems);
        problemcatArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mproblemcategory_Spinner.setAdapter(problemcatArray);


        send.setOnClickListener(this);

        if(progressDialog == null)
        {
            // Built only while the field is null and dismissed at once, so it stays hidden until
            // addProblems shows it.
            progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
        }
        progressDialog.dismiss();
        // Found after the listener is set, which works because clicks can only arrive after
        // onCreateView returns.
        problemET=view.findViewById(R.id.input_shareProblems);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.send_btn )
        {
            if(isValid())
            {
                addProblems();
            }
        }
    }

    private boolean isValid()
    {
        // The text is checked before the category, so an empty text hides a missing category.
        // Whitespace alone passes.
        if(problemET.getText().toString().isEmpty())
        {
            problemET.setError("Problems field is empty!");
            return false;
        }

        if(mproblemcategory_Spinner.getSelectedItemPosition() == 0)
        {
            Toast.makeText(getActivity(), "Please select problems", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void addProblems()
    {
        progressDialog.show();
        final String problem;
        String problemCategoty;
        problem=problemET.getText().toString();
        // getSelectedItem returns the category string itself, not its index.
        problemCategoty=mproblemcategory_Spinner.getSelectedItem().toString();


        Date currentDate = Calendar.getInstance().getTime();
        // hh is the 12-hour clock followed by an AM/PM marker, so 14:05:09 becomes 02:05:09 PM,
        // with the marker text following the default locale.
        SimpleDateFormat longTimeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        String timeString = longTimeFormat.format(currentDate);

        // Uses the same yyyy-MM-dd pattern the devotees screen sends, but with the default locale.
        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());


        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        HashMap<String, String> params = new HashMap<>();

        params.put("user_id", preferences.getString("UserId", ""));
        params.put("problem_category", problemCategoty);
        params.put("problem",problem );
        params.put("problem_date",dateString);
        params.put("problem_time",timeString);
        // Each submission starts with the fixed status PENDING.
        params.put("status","PENDING");


        String url = AppData.ConstructUrl("http://prayer-app.example/saibaba/ci/api/problem/add_problem", params);


        if (url != null)
        {
            Log.v("problemUrl", url);
        }

        // The map feeds only the URL; the request body is an empty JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                requestQueue.stop();
                Log.v("problemResponse", response.toString());
                // Returns early if the fragment has been detached, after the dialog and queue are
                // already released.
                if(getActivity() == null)
                {
                    return;
                }

                try
                {
                   // status is read as text and compared to "true", so only that text counts as
                   // success; any other value shows the retry toast.
                   String status = response.getString("status");
                   if(status.equals("true"))
                   {
                       // On success only the text is cleared; the chosen category stays selected.
                       problemET.setText("");
                       Toast.makeText(getActivity(), "Thank you... Prayer will be done ", Toast.LENGTH_LONG).show();
                   }
                   else
                   {
                       Toast.makeText(getActivity(), "Problem not sent, please try again", Toast.LENGTH_LONG).show();
                   }
                } catch (JSONException e) {
                    // A missing status lands here and is reported to the user as a failed send.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Problem not sent, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                requestQueue.stop();
                // Network errors are logged without telling the user.
                Log.v("problemError", error.toString());
            }
        })
        {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Clearing the cache keeps an earlier cached reply from being returned for this URL.
        requestQueue.getCache().clear();
        // 20000 ms per attempt, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
