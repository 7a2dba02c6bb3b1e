/*
 * Shows a full-screen notice built from the game_agreement_alert layout, with a bold title and
 * message. Its two buttons both just dismiss it, so it sends nothing back to the activity.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** 약관 동의 알림 창 */
public class AgreementAlertDialog extends Dialog{
	private everytown activity;
	
	public AgreementAlertDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The cast means the context passed in must be the everytown activity; any other Context
		// throws ClassCastException here.
		this.activity = (everytown)context;	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_agreement_alert);
		
	    TextView extra = (TextView) this.findViewById(R.id.agreement_text_title);
	    extra.setText(R.string.push_policy_title);
	    extra.setPaintFlags(extra.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    

	    TextView alert = (TextView) this.findViewById(R.id.agreement_text_policy);
	    alert.setText(R.string.push_policy_confirm);
	    alert.setPaintFlags(extra.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    Button confirm = (Button)this.findViewById(R.id.agree_start);
		// The confirm and close buttons behave the same: each one only closes the dialog.
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				AgreementAlertDialog.this.dismiss();
			}
		});
	    
		Button close = (Button)this.findViewById(R.id.agree_close);
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				AgreementAlertDialog.this.dismiss();
			}
		});
	}
	

}
