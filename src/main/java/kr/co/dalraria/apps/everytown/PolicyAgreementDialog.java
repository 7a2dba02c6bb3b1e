/*
 * Full-screen consent dialog with four checkboxes. The first three are checked and locked, and the
 * fourth is optional and shows a dated toast when ticked. The "agree all" and "start" buttons put
 * message 27 on everytown's main handler, carrying the two constructor strings plus two "1"/"0"
 * flags, and then close the dialog. Close reports false and 6 to the native side instead. The
 * detail buttons open policy web pages, and Back asks whether to quit the app.
 */
package kr.co.dalraria.apps.everytown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.dalraria.apps.feverNative;

/**
 * 약관 동의 다이얼로그
 */

public class PolicyAgreementDialog extends Dialog{

	private Button startButton;
	private everytown activity;
	/**
	 * Forwarded unchanged as msg1 and msg2 of message 27 by both submit buttons.
	 */
	private String firstValue, secondValue;
	private CheckBox policyCheck1, policyCheck2, policyCheck3 , policyCheck4 ;
	
	
	/**
	 * The context must be the everytown activity, because of the cast below.
	 */
	public PolicyAgreementDialog(Context context, String first, String second ) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = (everytown)context;
		firstValue = first;
		secondValue = second;
	}
	
	/**
	 * Builds a custom long toast at the bottom of the screen. Its text is the current date,
	 * formatted with the pattern from push_policy_date, followed by push_policy_personal_msg.
	 */
	protected void showPolicyToast(){
		LayoutInflater inflater = this.getLayoutInflater();  
	    View layout = inflater.inflate(R.layout.agree_toast, (ViewGroup) findViewById(R.id.toast_layout_root)); 
	    Toast toast = new Toast(activity);
	    toast.setGravity(Gravity.BOTTOM, 0, 0);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    String format = activity.getAppContext().getResources().getString(R.string.push_policy_date);
	    // SimpleDateFormat(String) uses the default locale and throws IllegalArgumentException if
	    // the resource pattern is malformed.
	    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfNow = new SimpleDateFormat(format);
	    String now = sdfNow.format(new Date());
	    String personalMsg = activity.getAppContext().getResources().getString(R.string.push_policy_personal_msg);
	    String message = now + personalMsg;
	    
	    TextView text = (TextView) layout.findViewById(R.id.text);  
	    text.setText(message);  
	    
	    toast.show();
	    
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clears the theme's window background so that only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);        
		setContentView(R.layout.game_option_agrrement);
		ImageView pane = (ImageView)findViewById(R.id.panePhoneagree) ;
		pane.setVisibility(View.INVISIBLE);
		
		policyCheck1 = (CheckBox)this.findViewById(R.id.checkBox1);
		// The three required boxes are checked and disabled so the user cannot untick them, which
		// is why both submit buttons always send msg3 as "1".
		policyCheck1.setEnabled(false); // 강제로 동의
		policyCheck1.setChecked(true);
		policyCheck1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
		    public void onCheckedChanged(CompoundButton  check1, boolean accept1){
		    }
		});
		
		
		policyCheck2 = (CheckBox)this.findViewById(R.id.checkBox2);
		policyCheck2.setEnabled(false); // 강제로 동의
		policyCheck2.setChecked(true);
		policyCheck2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
		    public void onCheckedChanged(CompoundButton  check2, boolean accept2){
		    }
		});
		
		
		policyCheck3 = (CheckBox)this.findViewById(R.id.checkBox3);
		policyCheck3.setEnabled(false); // 강제로 동의
		policyCheck3.setChecked(true);
		policyCheck3.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
		    public void onCheckedChanged(CompoundButton  check3, boolean accept3){
		    }
		});
	    
	    policyCheck4 = (CheckBox)this.findViewById(R.id.checkBox4);
	    policyCheck4.setEnabled(true);
	    policyCheck4.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	    	@Override
		    public void onCheckedChanged(CompoundButton  check4, boolean accept4){
		       // Only ticking shows the toast; unticking does nothing, and each new tick shows it
		       // again.
		       if(policyCheck4.isChecked()){
		    	   showPolicyToast();
		       }
		    }
	    });

        TextView policy_extra = (TextView) this.findViewById(R.id.agreement_text_title);
        policy_extra.setText(R.string.push_policy_extra);
        policy_extra.setPaintFlags(policy_extra.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    
	    TextView policy1 = (TextView) this.findViewById(R.id.agreement_text1);
	    policy1.setText(R.string.push_policy_1);
	    policy1.setPaintFlags(policy1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    TextView policy2 = (TextView) this.findViewById(R.id.agreement_text2);
	    policy2.setText(R.string.push_policy_2);
	    policy2.setPaintFlags(policy2.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    TextView policy3 = (TextView) this.findViewById(R.id.agreement_text3);
	    policy3.setText(R.string.push_policy_3);
	    policy3.setPaintFlags(policy3.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    TextView policy4 = (TextView) this.findViewById(R.id.agreement_text4);
	    policy4.setText(R.string.push_policy_4);
	    policy4.setPaintFlags(policy4.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    
	    Button all = (Button) this.findViewById(R.id.agree_all);
	    all.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view){
		        Message m = new Message();
				// Both submit buttons use the same what value and bundle keys, and differ only in
				// how msg4 is chosen.
				m.what = 27;	
				Bundle bundle = new Bundle();
				String third = new String("1");
				// "Agree all" sends msg4 as "1" even when checkbox 4 is unticked.
				String fourth = new String("1");
					
				bundle.putString("msg1", firstValue);
				bundle.putString("msg2", secondValue);
				bundle.putString("msg3", third);
				bundle.putString("msg4", fourth);
				m.setData(bundle);		    
				// sendMessage only queues the message, so the dismiss below runs before the
				// handler receives it.
				everytown.getMainHandler().sendMessage(m);
		    	
		    	Log.d("WemeManager", "send_phone_number" + firstValue + " " + secondValue);
		    	
		    	PolicyAgreementDialog.this.dismiss();
		    }
	    });
	    
	    startButton = (Button) this.findViewById(R.id.agree_start);
	    startButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view){
		    	Message m = new Message();
				m.what = 27;	
				Bundle bundle = new Bundle();
				String third = new String("1");
				String fourth;
				
				// msg4 mirrors the optional checkbox: "1" when ticked, "0" otherwise.
				if(policyCheck4.isChecked()){
					fourth = new String("1");	
				}else{
					fourth = new String("0");
				}
					
				bundle.putString("msg1", firstValue);
				bundle.putString("msg2", secondValue);
				bundle.putString("msg3", third);
				bundle.putString("msg4", fourth);
				m.setData(bundle);		    
				everytown.getMainHandler().sendMessage(m);
		    	
		    	Log.d("WemeManager", "send_phone_number" + firstValue + " " + secondValue);
		    	
		    	PolicyAgreementDialog.this.dismiss();
		    }
	    });
		
		Button close = (Button)this.findViewById(R.id.agree_close);
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				// Closing reports false and 6 to the native side and sends no message 27.
				feverNative.nativeAgrementButton(false, 6);
				PolicyAgreementDialog.this.dismiss();
			}
		});
		
		Button detail = (Button)this.findViewById(R.id.agree_detail_1);
		detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				// Each detail button opens its page in whatever app handles ACTION_VIEW; if no
				// such app exists, startActivity throws ActivityNotFoundException.
				Uri uri = Uri.parse("http://service.example/policy/TermsofService.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 activity.startActivity(intent); // Web page 열기.
			}
		});
		
		// The detail variable is reused for each of the four buttons; every listener captures its
		// own fixed URL.
		detail = (Button)this.findViewById(R.id.agree_detail_2);
		detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				Uri uri = Uri.parse("http://service.example/policy/PrivacyPolicy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 activity.startActivity(intent); // Web page 열기.
			}
		});
		
		detail = (Button)this.findViewById(R.id.agree_detail_3);
		detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				Uri uri = Uri.parse("http://service.example/policy/PhonePolicy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 activity.startActivity(intent); // Web page 열기.
			}
		});
		
		detail = (Button)this.findViewById(R.id.agree_detail_4);
		detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vie){	
				Uri uri = Uri.parse("http://service.example/policy/Third-partyconsent.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 activity.startActivity(intent); // Web page 열기.
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens an exit prompt. OK closes this dialog and calls killProcesses, while Cancel
        // leaves everything as it was.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity,R.style.myAlertDialogStyle);
            
            alert.setIcon(R.drawable.icon);
            alert.setTitle(R.string.app_exit_title);
			alert.setMessage(R.string.app_exit_message);
			
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which ){
					PolicyAgreementDialog.this.dismiss();
		            activity.killProcesses(); 
	        		}
	    	});
			
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){					
	        		}
	    	});
			
			alert.show();

            // Returning false without calling super skips Dialog's own back handling, which would
            // start tracking the key so that its release cancels the dialog; the dialog therefore
            // stays up behind the prompt.
            return false;
        }
        // Every key other than Back gets the default Dialog handling.
        return super.onKeyDown(keyCode, event);
	}
	
}
