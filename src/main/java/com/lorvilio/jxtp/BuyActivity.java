/*
 * Screen where the buyer picks a product's style options and a quantity, then places an order.
 * onCreate reads the goods from the intent, requests its style data and shows the price and stock.
 * When the style response arrives, showGoodsStyle builds one selector per non-empty style map, and
 * each pick flows through calculateCount into setInfo, which updates mStoreCount and clamps the
 * quantity field. buy checks that every shown style has a value, finds the matching Style entry,
 * checks stock and user type, confirms in a dialog and hands off to doBuy. The style name/value
 * fields, mGoodsStyleInfo and mStoreCount are the state these steps share.
 */
package com.lorvilio.jxtp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obvalin.aic.common.HttpRequest;
import com.obvalin.aic.util.AQueryUtil;
import com.lorvilio.jxtp.adapter.GoodsStyleAdapter;
import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.GoodsInfo;
import com.lorvilio.jxtp.mobile.GoodsStyleInfo;
import com.lorvilio.jxtp.parser.GoodsStyleParser;
import com.lorvilio.jxtp.parser.PlaceOrderParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements View.OnClickListener {
       private TextView mTvInfo;
       private LinearLayout mLlParamArea;
       private GoodsStyleInfo mGoodsStyleInfo;
       private GoodsInfo mGoodsInfo;
       /**
        * Stock for the current selection and the upper bound for the quantity field; only setInfo
        * writes it.
        */
       private int  mStoreCount;//库存
       
       private GoodsStyleAdapter mStyle1Adapter; 
	    private GoodsStyleAdapter mStyle2Adapter;
       /**
        * Names are filled when a selector is built, values when the user taps an option; check()
        * treats a name with an empty value as an unselected style.
        */
       private String mStyle1Name;
       private String mStyle1Value;
       private String mStyle2Name;
       private String mStyle2Value;
       
       private ImageView mIvBuyCountDel;
       private ImageView mIvBuyCountAdd;
       private EditText mEtBuyCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_buy);
	    // The goods object must be present, because loadStyleData and setInfo read its fields
	    // right away.
	    mGoodsInfo = (GoodsInfo)getIntent().getSerializableExtra("goods");
	    loadStyleData();
	    initView();
	    // First display uses the goods' own count and no style names, until the style response
	    // replaces it.
	    setInfo(mGoodsInfo.memberPrice, mGoodsInfo.count, "");
	}
	
	public void initView(){
		mTvInfo = (TextView)findViewById(R.id.tvInfo_activity_buy);
		mLlParamArea = (LinearLayout)findViewById(R.id.llParamArea_activity_buy);
		mIvBuyCountDel = (ImageView)findViewById(R.id.ivBuyCountDel_activity_buy);
		mIvBuyCountAdd = (ImageView)findViewById(R.id.ivBuyCountAdd_activity_buy);
		mEtBuyCount = (EditText)findViewById(R.id.etBuyCount_activity_buy);
		mIvBuyCountDel.setOnClickListener(this);
		mIvBuyCountAdd.setOnClickListener(this);
		mEtBuyCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
	             // Setting "0" to "1" re-enters this watcher with "1", which takes the next
	             // branch; an empty field is left as is and is refilled by the focus listener
	             // below.
	             if("0".equals(s.toString())){
	            	 mEtBuyCount.setText("1");
	            	 mEtBuyCount.setSelection(mEtBuyCount.getText().length());
	            	 mIvBuyCountDel.setImageResource(R.drawable.count_del_disable);
	             }else if("1".equals(s.toString())){
	            	 mIvBuyCountDel.setImageResource(R.drawable.count_del_disable);
	             }else if(TextUtils.isEmpty(s.toString())){
	            	 mIvBuyCountDel.setImageResource(R.drawable.count_del_disable);
	             }else{
	            	 mIvBuyCountDel.setImageResource(R.drawable.count_del_enable);
	            	 // Above stock the text is clamped, e.g. stock 5 and input 8 gives "5", which
	            	 // re-enters the watcher and hits the equal branch, so the add button stays
	            	 // disabled.
	            	 int buyCount = Integer.parseInt(s.toString());
	            	 if(buyCount>mStoreCount){
	            		 mIvBuyCountAdd.setImageResource(R.drawable.count_add_disable);
	            		 mEtBuyCount.setText(String.valueOf(mStoreCount));
	            		 mEtBuyCount.setSelection(mEtBuyCount.getText().length());
	            	 }else if(buyCount==mStoreCount){
	            		 mIvBuyCountAdd.setImageResource(R.drawable.count_add_disable);
	            	 }else{
	                     mIvBuyCountAdd.setImageResource(R.drawable.count_add_enable);
	            	 }
	             }
			}
		});
		mEtBuyCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			  if(!hasFocus){
				  // Restores "1" when the field is left empty, so later Integer.parseInt calls get
				  // a number.
				  if(mEtBuyCount.getText().length()==0){
					  mEtBuyCount.setText("1");
				  }
			  }
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clearing focus first runs the focus listener, so an empty field becomes "1" before it is
		// parsed below.
		mEtBuyCount.clearFocus();
		if(v.getId()==R.id.ivBuyCountDel_activity_buy){
		       int count = Integer.parseInt(mEtBuyCount.getText().toString());
		       // Going from 1 to 0 is undone by the text watcher, which resets the field to "1".
		       count--;
		       mEtBuyCount.setText(count+"");
		}else if(v.getId()==R.id.ivBuyCountAdd_activity_buy){
			int count = Integer.parseInt(mEtBuyCount.getText().toString());
			count++;
			// Going past mStoreCount is undone by the text watcher, which clamps the field to the
			// stock.
			mEtBuyCount.setText(count+"");
		}
	}
	
    private void setInfo(String memberPrice,int count,String types){
		String str = "尊享价：<font color='#E60000'>%s</font>（剩余%d件）<br />请选择 %s分类";
		// The formatted HTML shows the price, the remaining count and the style names the user
		// still has to choose.
		mTvInfo.setText(Html.fromHtml(String.format(str, memberPrice, count, types)));
		mStoreCount = count;
		int buyCount = 1;
		if(!TextUtils.isEmpty(mEtBuyCount.getText().toString())){
			buyCount = Integer.parseInt(mEtBuyCount.getText().toString());
		}
		// Quantity 1 is rewritten so the watcher refreshes the minus button; a larger quantity is
		// clamped to the new stock, e.g. field 7 with stock 4 becomes "4", and with stock 0 the
		// "0" is turned back into "1" by the watcher.
		if(buyCount==1){
			mEtBuyCount.setText("1");
		}else if(buyCount>=mStoreCount){
			mEtBuyCount.setText(String.valueOf(mStoreCount));
			mIvBuyCountAdd.setImageResource(R.drawable.count_add_disable);
		}else{
			mIvBuyCountAdd.setImageResource(R.drawable.count_add_enable);
			mIvBuyCountDel.setImageResource(R.drawable.count_del_enable);
		}
	}
    
	private void showGoodsStyle(){
		if(mGoodsStyleInfo!=null){
			String types = "";
			if(mGoodsStyleInfo.style1!=null&&!mGoodsStyleInfo.style1.isEmpty()){
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.goods_param_layout, null);
				// The tag must be set before setGoodsStyle, which reads it to decide whether to
				// fill the style1 or style2 fields.
				v.setTag("style1");
				types = setGoodsStyle(v,mGoodsStyleInfo.style1)+" ";
				mLlParamArea.addView(v);
			}
			if(mGoodsStyleInfo.style2!=null&&!mGoodsStyleInfo.style2.isEmpty()){
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.goods_param_layout, null);
				v.setTag("style2");
				types += setGoodsStyle(v,mGoodsStyleInfo.style2);
				mLlParamArea.addView(v);
			}
			// Stock shown after loading is the sum over all style entries, and the label lists
			// both style names separated by a space.
			setInfo(mGoodsInfo.memberPrice, mGoodsStyleInfo.getTotalCount(), types);
		}
	}
	
	private String setGoodsStyle(final View v,Map<String,List<String>> style){
		// Only the first entry of the map is used: its key becomes the label and its list the
		// options in the grid.
		Map.Entry<String,List<String>> entry = style.entrySet().iterator().next();
		TextView tvLabel = (TextView)v.findViewById(R.id.tvLabel_goods_param_layout);
		tvLabel.setText(entry.getKey()); 
		GridView gridView = (GridView)v.findViewById(R.id.gridView_goods_param_layout);
		GoodsStyleAdapter adapter = new GoodsStyleAdapter(this, entry.getValue(),null);
        String styleType =  v.getTag().toString();
		if("style1".equals(styleType)){
			mStyle1Name = entry.getKey();
			mStyle1Adapter = adapter;
		}else if("style2".equals(styleType)){
			mStyle2Name = entry.getKey();
			mStyle2Adapter = adapter;
		}
		gridView.setAdapter(adapter);
		adapter.setCheckListener(entry.getKey(), new GoodsStyleAdapter.OnStyleCheckListener() {
			
			@Override
			public void onStyleCheck(String styleName, String styleValue) {
				// Clearing focus normalizes an empty quantity before calculateCount recomputes the
				// stock and clamps the field.
				mEtBuyCount.clearFocus();
				String styleType =  v.getTag().toString();
				if("style1".equals(styleType)){
					mStyle1Value = styleValue;
				}else if("style2".equals(styleType)){
					mStyle2Value = styleValue;
				}
				calculateCount();
			}
		});
		return entry.getKey();
	}
	
	private List<Boolean> logicDisable(String styleName,List<String> styleValues){
		List<Boolean> result = new ArrayList<Boolean>();
		if("style1".equals(styleName)){
			
		}
		return result;
	}
	
	public void close(View v){
		finish();
	}
	
	public void buy(View v){
		mEtBuyCount.clearFocus();
		// If the style request failed, pressing buy retries it instead of ordering; because this
		// runs only while mGoodsStyleInfo is null, the selectors are built once.
		if(mGoodsStyleInfo==null){
			loadStyleData();
		}else{
			if(check()){
				// A null result also covers goods without any style names, which end in the
				// failure toast.
				final GoodsStyleInfo.Style goodsStyle = getSelectGoods();
				if(goodsStyle==null){
					Toast.makeText(this, "购买失败！", Toast.LENGTH_SHORT).show();
				}else{
					// Kept final so the dialog's confirm listener can pass the same quantity to
					// doBuy.
					final int buyCount =Integer.parseInt(mEtBuyCount.getText().toString()) ;
					if(buyCount>goodsStyle.count){
						Toast.makeText(this, "您所填写的商品数量超过库存！", Toast.LENGTH_SHORT).show();
					}else{
						  if(CommonData.mUserInfo==null){
							  Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
							  Intent intent = new Intent(this,LoginActivity.class);
							  this.startActivity(intent);
						  }else if("3".equals(CommonData.mUserInfo.userType)){
							  Toast.makeText(this, "亲，代理人是不能购买的哦", Toast.LENGTH_SHORT).show();
						  }else if("4".equals(CommonData.mUserInfo.userType)){
							  Toast.makeText(this, "亲，商家是不能购买的哦", Toast.LENGTH_SHORT).show();
						  }else{
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle("订单确认");
								String msg = "商品名称：\n\t"+mGoodsInfo.goodsName+"\n";
								// A spec line is added only when both its name and value are
								// non-empty.
								if(!TextUtils.isEmpty(goodsStyle.mulspec1Name) && !TextUtils.isEmpty(goodsStyle.mulspec1Value)){
									msg+="\n"+goodsStyle.mulspec1Name+"："+goodsStyle.mulspec1Value;
								}
								if(!TextUtils.isEmpty(goodsStyle.mulspec2Name) && !TextUtils.isEmpty(goodsStyle.mulspec2Value)){
									msg+="\n"+goodsStyle.mulspec2Name+"："+goodsStyle.mulspec2Value;
								}
								msg+="\n购买数量："+buyCount+"件";
								builder.setMessage(msg);
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										doBuy(goodsStyle.nID,buyCount);
									}
								}).setNegativeButton("取消", null).create().show();
						  }
					}
				}
			}
		}
	}
	
	/**
	 * Sums stock over entries matching the chosen values; with entries (A,X,2), (A,Y,3), (B,X,4),
	 * choosing A alone gives 5, A plus X gives 2, and nothing chosen gives the total, 9.
	 */
	private void calculateCount(){
		int count = 0;
		if(!TextUtils.isEmpty(mStyle1Value) && !TextUtils.isEmpty(mStyle2Value)){
			for(GoodsStyleInfo.Style goods : mGoodsStyleInfo.stylelist){
				if(mStyle1Value.equals(goods.mulspec1Value) && mStyle2Value.equals(goods.mulspec2Value)){
					count+=goods.count;
				}
			}
		}else if(!TextUtils.isEmpty(mStyle1Value)){
			for(GoodsStyleInfo.Style goods : mGoodsStyleInfo.stylelist){
				if(mStyle1Value.equals(goods.mulspec1Value)){
					count+=goods.count;
				}
			}
		}else if(!TextUtils.isEmpty(mStyle2Value)){
			for(GoodsStyleInfo.Style goods : mGoodsStyleInfo.stylelist){
				if(mStyle2Value.equals(goods.mulspec2Value)){
					count+=goods.count;
				}
			}
		}else{
			count = mGoodsStyleInfo.getTotalCount();
		}
		String types = "";
		if(!TextUtils.isEmpty(mStyle1Name)){
			types = mStyle1Name+" ";
		}
		if(!TextUtils.isEmpty(mStyle2Name)){
			types += mStyle2Name;
		}
		setInfo(mGoodsInfo.memberPrice, count, types);
	}
	
	private void doBuy(String goodsId,int count){
		// The progress dialog is dismissed at the start of the callback, so it closes on every
		// outcome, including a null response.
		showProgressDialog(null,"订单提交中...");
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		PlaceOrderParser.MyRequestBody body = new PlaceOrderParser.MyRequestBody();
		body.setParameter(mGoodsInfo.sjID, goodsId,mGoodsInfo.memberPrice,count);
		request.excuteJson(CommonData.SEVER_HOST, body,aQuery, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				dismissProgressDialog();
				if(json!=null){
					PlaceOrderParser paser = new PlaceOrderParser(json);
					// Success closes this screen; a failure shows the server's description when
					// there is one, otherwise the generic network error.
					if(paser.getResponse().mHeader.isSuccess()){
						Toast.makeText(BuyActivity.this, "购买成功", Toast.LENGTH_LONG).show();
						BuyActivity.this.finish();
					}else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
						Toast.makeText(BuyActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BuyActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(BuyActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	}
	
	
	public boolean check(){
	    boolean flag = true;
	    // Collects the names of unselected styles, e.g. both unselected gives "name1 name2" in the
	    // toast, and returns false if any is missing.
	    String emptyStyle = "";
	    if(!TextUtils.isEmpty(mStyle1Name) && TextUtils.isEmpty(mStyle1Value)){
	    	emptyStyle = mStyle1Name+" ";	
	    	flag = false;
	    }
	    if(!TextUtils.isEmpty(mStyle2Name) && TextUtils.isEmpty(mStyle2Value)){
	    	emptyStyle += mStyle2Name;	
	    	flag = false;
	    }
	    if(!flag){
	    	String msg = String.format("请选择%s分类", emptyStyle);
	    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    }
		return flag;
	}
	
	public GoodsStyleInfo.Style getSelectGoods(){
		// Returns the first entry whose specs match the chosen values, with an empty value
		// matching anything; after check() passes, every named style has a value.
		if(!TextUtils.isEmpty(mStyle1Name) || !TextUtils.isEmpty(mStyle2Name)){
			for(GoodsStyleInfo.Style goods : mGoodsStyleInfo.stylelist){
				if((TextUtils.isEmpty(mStyle1Value) || mStyle1Value.equals(goods.mulspec1Value))
						&& (TextUtils.isEmpty(mStyle2Value) || mStyle2Value.equals(goods.mulspec2Value))){
					return goods;
				}
			}
		}
		return null;
	}
	
	private void loadStyleData(){
		HttpRequest request = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GoodsStyleParser.MyRequestBody body = new GoodsStyleParser.MyRequestBody();
		// Needs mGoodsInfo set, since the request is keyed by its nID.
		body.setParameter(mGoodsInfo.nID);
		request.excuteJson(CommonData.SEVER_HOST, body,aQuery, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				if(json!=null){
					GoodsStyleParser paser = new GoodsStyleParser(json);
					// Style data is kept only when the header reports success and a body with data
					// exists; then the selectors are built and the stock is recomputed.
					if(paser.getResponse().mHeader.isSuccess() && paser.getResponse().mBody!=null && paser.getResponse().mBody.data!=null){
						mGoodsStyleInfo = paser.getResponse().mBody.data;
						showGoodsStyle();
					}else if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
						Toast.makeText(BuyActivity.this, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BuyActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(BuyActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
