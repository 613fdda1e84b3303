/*
 * Lists companies and, when a name is tapped, asks the server to switch the session to that
 * company. The tap starts ChangeCompanyTask, which shows the loading dialog, posts the company
 * code with the current token on a background thread, then parses the reply with Gson on the main
 * thread. On Code 0 it stores the new session values, sends a broadcast saying the company changed
 * and passes the new name back to the owning activity.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ChangeCompanyActivity;
import com.branelix.ReviewPro.activity.MainActivity;
import com.branelix.ReviewPro.bean.ChangeCompanyJson;
import com.branelix.ReviewPro.bean.CompanyDetail;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {
	private List<CompanyDetail> companies;
	private Context context;
	private LoadingHelper loadingDialog;
	private ReviewApiClient httpClient;
	private UserSession session;
	private ChangeCompanyActivity activity;
	
	public CompanyAdapter(List<CompanyDetail> companies, Context context , ChangeCompanyActivity activity){
		this.companies = companies;
		this.context = context;
		this.activity = activity;
		loadingDialog = new LoadingHelper(activity);
		// If building the client throws, the trace is printed and httpClient stays null.
		try {
			httpClient = new ReviewApiClient(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		session = new UserSession(context);
	}
	
	@Override
	public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company, parent, false);
        return new CompanyViewHolder(itemView);
    }
	
	@Override
	public void onBindViewHolder(CompanyViewHolder holder, final int position) {
		holder.nameText.setText(companies.get(position).companyName);
		// The click sends the code of the company bound at this position.
		holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new ChangeCompanyTask().execute(companies.get(position).companyCode);
            }
        });
	}
  
    @Override
    public int getItemCount() {
        return companies.size();
    }
  
    class CompanyViewHolder extends RecyclerView.ViewHolder {
    	public TextView nameText;
        public CompanyViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_companyName);
        }
    }
    
    /**
     * An inner task, so it shares the adapter's dialog, client, session and activity; each tap
     * runs a new instance, since an AsyncTask runs only once.
     */
    public class ChangeCompanyTask extends
		AsyncTask<String, Void,String> {
@Override
protected String doInBackground(String... params) {
	return requestCompany(params);
}

@Override
protected void onPostExecute(String data) {
	handleResponse(data);
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
	loadingDialog.show();
}

protected String requestCompany(String... params) {
	// Posts to the server address plus the change-company path, with the fixed 20, the chosen code
	// and the session token; the returned text goes to handleResponse.
	return httpClient.postCompanyQuery(context.getString(R.string.sever_url)
				+ context.getString(R.string.changeCompany)	, 20, params[0], session.getToken());
}

protected void handleResponse(String response) {
	super.onPostExecute(response);
	// The dialog closes on every reply; only Code 0 switches the company.
	loadingDialog.dismiss();
	// A null reply only closes the dialog.
	if(response != null){
		Gson gson = new Gson();
		ChangeCompanyJson company = gson.fromJson(response,
				ChangeCompanyJson.class);
		// Code 0 is the only case acted on. Then the session is replaced with the new company's
		// token, user and flags.
		if(company.Code == 0){
			session.saveAll(company.Data.token, company.Data.userName, company.Data.userId, 
					company.Data.languageCode, company.Data.companyName, company.Data.isAdmin, company.Data.companyCode);
			new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Intent intent= new Intent();
            // Receivers registered for the action "MainActity" get the extra msg "change".
            intent.setAction("MainActity");
            intent.putExtra("msg", "change");
            context.sendBroadcast(intent);
            // The activity receives the new company name as the last step.
            activity.returnCompanyName(company.Data.companyName);
		}
	}
}

}

}
