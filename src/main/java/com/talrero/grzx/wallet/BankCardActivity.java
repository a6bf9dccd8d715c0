/*
 * Bank-card entry page that keeps the submit button disabled, with a masked background, until both
 * the name and card fields contain text, then hands both values to BankCardTelActivity. The card
 * field's watcher regroups the digits into blocks of four separated by spaces as the user types.
 * beforeTextChanged records the old length and space count, onTextChanged copies the new text and
 * decides whether to reformat, and afterTextChanged rebuilds the text and restores the cursor. Its
 * setText call fires the same watcher again, and the isChanged flag makes that nested pass return
 * without reformatting.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.jiuchacha.jcc.R;

public class BankCardActivity extends Activity {
	EditText nameET,cardET;
	Button subBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_bank);
		nameET=(EditText) findViewById(R.id.nameET);
		cardET=(EditText) findViewById(R.id.cardET);
		subBtn=(Button) findViewById(R.id.subBtn);
		
		nameET.addTextChangedListener(new TextWatcher() {
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Both fields are checked, not only the one being edited, so clearing either one
		    	// disables the button.
		    	if ("".equals(nameET.getText().toString()) || "".equals(cardET.getText().toString())) {
		    		subBtn.setBackgroundResource(R.drawable.red_btn_mask);
		    		subBtn.setClickable(false);
				}else {
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
				}
		        
		        
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		        
		    }
		    
		    @Override
		    public void afterTextChanged(Editable s) {
		        
		    }
		});
		
		//银行卡号输入框，每四位数字插入一个空格
		cardET.addTextChangedListener(new TextWatcher() {
		    int beforeTextLength = 0;
		    int onTextLength = 0;
		    boolean isChanged = false;
		    int location = 0;//记录光标的位置  
		    private char[] tempChar;  
		    private StringBuffer buffer = new StringBuffer();  
		    int konggeNumberB = 0; 
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if ("".equals(nameET.getText().toString()) || "".equals(cardET.getText().toString())) {
		    		subBtn.setBackgroundResource(R.drawable.red_btn_mask);
		    		subBtn.setClickable(false);
				}else {
					subBtn.setBackgroundResource(R.drawable.red_btn);
					subBtn.setClickable(true);
					

			        onTextLength = s.length();  
			        buffer.append(s.toString());  
			        // No reformat when the length is unchanged, when there are three characters or
			        // fewer, or when this change comes from the watcher's own setText; that last
			        // case resets the flag instead.
			        if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged){  
			            isChanged = false;  
			            return;  
			        }  
			        isChanged = true;  
				}
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        // Space count before the edit; it is compared with the count after regrouping to
		        // move the cursor past newly inserted spaces.
		        beforeTextLength = s.length();  
		        if(buffer.length() > 0){  
		            buffer.delete(0, buffer.length());  
		        }  
		        konggeNumberB = 0;  
		        for(int i=0;i<s.length();i++){  
		            if(s.charAt(i) == ' '){  
		                konggeNumberB ++;  
		            }  
		        }  
		    }
		    
		    @Override
		    public void afterTextChanged(Editable s) {
		        if(isChanged){  
		            location = cardET.getSelectionEnd();  
		            int index = 0;  
		            // All spaces are removed first so that existing grouping is never doubled.
		            while (index < buffer.length()) {  
		                if (buffer.charAt(index) == ' ') {  
		                    buffer.deleteCharAt(index);  
		                } else {  
		                    index ++;  
		                }  
		            }  
		  
		            index = 0;  
		            int konggeNumberC = 0;  
		            while (index < buffer.length()) {  
		                // Checking positions 4, 9, 14 and 19 of the growing buffer yields groups
		                // of four, so "12345678" becomes "1234 5678". Only these four positions
		                // get a space, so digits after the sixteenth stay in one block.
		                if (index == 4 || index == 9||index == 14||index == 19) {  
		                    buffer.insert(index, ' ');  
		                    konggeNumberC ++;  
		                }  
		                index ++;  
		            }  
		  
		            // Example: typing the fifth digit into "1234" leaves the cursor at 5; one new
		            // space moves it to 6, after "1234 5". The result is then clamped to the text
		            // length.
		            if(konggeNumberC > konggeNumberB){  
		                location += (konggeNumberC - konggeNumberB);  
		            }  
		  
		            tempChar = new char[buffer.length()];  
		            buffer.getChars(0, buffer.length(), tempChar, 0);  
		            String str = buffer.toString();  
		            if(location>str.length()){  
		                location = str.length();  
		            }else if(location<0){  
		                location = 0;  
		            }  
		  
		            // setText re-enters this watcher while isChanged is still true, which makes
		            // the nested onTextChanged skip formatting.
		            cardET.setText(str);  
		            Selection.setSelection(cardET.getText(), location);  
		            isChanged = false;  
		        }  
		    }  
		});
		
		
		
	}
	//提交姓名和卡号，跳转到银行卡信息页
	public void submit(View view){
		// The card number is passed with its grouping spaces; BankCardTelActivity strips them.
		Intent intent=new Intent(BankCardActivity.this, BankCardTelActivity.class);
		intent.putExtra("name", nameET.getText().toString());
		intent.putExtra("card", cardET.getText().toString());
		startActivity(intent);
	}
	//返回键监听
	public void back(View view){
		finish();
	}
}
