/*
 * Collects a spiritual-tour enquiry form, checks the fields in order and sends them as query
 * parameters of a Volley GET request. The fragment must be given arguments holding a "Transport"
 * string, because getArguments() is used without a null check. That value is shown in the
 * transport field. When the server answers with status "true", a thank-you toast appears and the
 * screen is replaced by SpiritualTourFragment. A network error only dismisses the dialog and is
 * logged.
 */
package com.zenvolix.babaprayer.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TourEnquiryFragment extends Fragment implements View.OnClickListener {
    Button send;
    EditText name;
    EditText city;
    EditText address;
    EditText mobilenum;
    EditText pincode;
    EditText mailid;
    EditText transport;
    /**
     * Holds the transport from the arguments. This value, not the text in the transport field, is
     * what tourEnquiry sends.
     */
    private String selectedType;
    private ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_enquiry, container, false);
        // The dialog is created lazily and reused if the view is created again, then dismissed so
        // it starts hidden.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
        }
        progressDialog.dismiss();
        send = view.findViewById(R.id.btn_send);
        address = view.findViewById(R.id.et_address);
        mailid = view.findViewById(R.id.et_email);
        name = view.findViewById(R.id.et_name);
        mobilenum = view.findViewById(R.id.et_phone_number);
        city = view.findViewById(R.id.et_city);
        pincode = view.findViewById(R.id.et_pincode);
        transport = view.findViewById(R.id.et_transport);
        send.setOnClickListener( this);

        Bundle bundle = getArguments();
        selectedType=bundle.getString("Transport");
        transport.setText(selectedType);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the send button is registered with this listener, so no other id reaches here.
        switch (view.getId()) {
            case R.id.btn_send:
                if (isValidate()) {
                   tourEnquiry();
                }
                break;
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, so only one field shows an error at
     * a time.
     */
    private boolean isValidate() {
        if (name.getText().toString().isEmpty()) {
            name.setError("Name is empty");
            return false;
        }
        if (mailid.getText().toString().isEmpty()) {
            mailid.setError("Email-Id is empty");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mailid.getText().toString()).matches()) {
            mailid.setError("Email-Id is invalid");
            return false;
        }
        if (mobilenum.getText().toString().isEmpty()) {
            mobilenum.setError("Mobile number is empty");
            return false;
        }
        // The mobile number check is only on length; any text of exactly 10 characters passes.
        if (mobilenum.getText().toString().length() != 10) {
            mobilenum.setError("10 Digits required");
            return false;
        }
        if (address.getText().toString().isEmpty()) {
            address.setError("Address is empty");
            return false;
        }
        if (city.getText().toString().isEmpty()) {
            city.setError("City is empty");
            return false;
        }
        // Any length other than 6 fails here, so both an empty pincode and a 5-digit one get the
        // same message.
        if(pincode.getText().toString().length()!=6){
            pincode.setError("Pincode is empty");
            return false;
        }
        // The field is only checked for emptiness; edits to it are not sent, because tourEnquiry
        // uses selectedType.
        if (transport.getText().toString().isEmpty()) {
            transport.setError("Transport is empty");
            return false;
        }
        return true;
    }

    private void tourEnquiry(){
        progressDialog.show();
        // The field values are read once, before the request, so typing after Send does not change
        // what is sent.
        final String nameStr=name.getText().toString();
        final String phoneno=mobilenum.getText().toString();
        final String mail=mailid.getText().toString();
        final String cityStr=city.getText().toString();
        final String pincodeStr=pincode.getText().toString();
        final String addressStr=address.getText().toString();
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://backend.example/saibaba/ci/api/Spirtual_tour/add_spirtual_tour";
        Map<String, String> params=new HashMap<>();
        params.put("name",nameStr);
        params.put("mobile",phoneno);
        params.put("email",mail);
        params.put("address",addressStr);
        params.put("city",cityStr);
        params.put("pincode",pincodeStr);
        params.put("transport",selectedType);
        url = AppData.ConstructUrl(url, params);
        if (url != null) {
            // the query carries the enquirer's details, so only the address is logged
            Log.v("tourUrl", url.substring(0, url.indexOf('?')));
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                requestQueue.stop();
                Log.v("tourResponse", response.toString());
                // After the dialog is closed and the queue stopped, a detached fragment skips the
                // toast and the fragment transaction.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Status is compared as text, so any value other than "true" leaves the form
                    // on screen with no message.
                    String status=response.getString("status");
                    if (status.equals("true") ){
                        Toast.makeText(getActivity(),"Thank you...", Toast.LENGTH_LONG).show();
                        // The form is replaced without adding it to the back stack, so Back does
                        // not return to the sent enquiry.
                        getFragmentManager().beginTransaction().replace(R.id.content_main, new SpiritualTourFragment()).commit();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Enquiry not sent, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged only when it has a message. The dialog and queue are closed
                // in either case, and the user sees no toast.
                if (error.getMessage() != null) {
                    Log.v("Problem_Error", error.toString());
                }
                progressDialog.dismiss();
                requestQueue.stop();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // No retry policy is set, so Volley's default timeout and retries apply, unlike
        // SocialFragment.
        requestQueue.getCache().clear();
        requestQueue.add(objectRequest);
    }
}
