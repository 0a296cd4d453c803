/*
 * Lists the students already added to a class; each row shows a photo, name, gender icon, service
 * text and an editable student number. The row's button changes role with the number field's
 * focus. While the field is focused, the button saves the typed number by posting classmember_id
 * and sort to the server. Otherwise it forwards the click and position to the registered listener,
 * as a row tap also does. Save results come back to handler, which shows the server's info or
 * error message as a toast.
 */
package us.zenmelia.ketiteacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.net.ThreadPoolManager;
import us.zenmelia.ketiteacher.net.ThreadTask;
import us.zenmelia.ketiteacher.obj.AlreadyAddObj;
import us.zenmelia.ketiteacher.obj.BaseModel;
import us.zenmelia.ketiteacher.obj.PublicInfoObj;
import us.zenmelia.ketiteacher.utils.NetUtil;
import us.zenmelia.ketiteacher.utils.ToastUtil;

public class AlreadAddListAdapter extends BaseListAdapter<AlreadyAddObj> {

	private Context context;
	
	/**
	 * Result codes handed to ThreadTask and matched against msg.what in handler.
	 */
	private final int Ok = 1;// 网络请求成功
	private final int Fail = -1;// 网络请求失败
	private final int EMPTY = -2;
	public AlreadAddListAdapter(Context context, ArrayList<AlreadyAddObj> list) {
		super(context, list, -1);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holderRef is a final copy of holder, so the anonymous listeners below can reach this
		// row's views.
		final ViewHolder holderRef;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_alread_add, null);

			holder.iv_student = (ImageView) convertView
					.findViewById(R.id.iv_student);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_service_info = (TextView) convertView
					.findViewById(R.id.tv_service_info);
			holder.et_xuehao = (EditText) convertView
					.findViewById(R.id.et_xuehao);
			holder.bt_delete_preservation = (Button) convertView
					.findViewById(R.id.bt_delete_preservation);
			holder.view = convertView.findViewById(R.id.view);
			holder.item_already_add = (LinearLayout) convertView
					.findViewById(R.id.item_already_add);
			holder.rl_riqi=(RelativeLayout) convertView.findViewById(R.id.rl_riqi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holderRef = holder;
		// Each displayed value is set in both branches, so a recycled row shows none of the
		// previous student's data.
		if (TextUtils.isEmpty(mList.get(position).getPhoto())) {
			holder.iv_student.setImageResource(R.drawable.student_image);

		} else {
			displayImage(holder.iv_student, mList.get(position).getPhoto());
		}
		// The service row is hidden when there is no service text.
		if(TextUtils.isEmpty(mList.get(position).getService())){
			holder.rl_riqi.setVisibility(View.GONE);
		}else{
			holder.rl_riqi.setVisibility(View.VISIBLE);
		}
		holder.tv_name.setText(mList.get(position).getTruename());

		if ("female".equals(mList.get(position).getGender())) {
			holder.iv_sex.setImageResource(R.drawable.sex_girl);
		} else {
			holder.iv_sex.setImageResource(R.drawable.sex_man);
		}
		holder.tv_service_info.setText(mList.get(position).getService());
		// A sort of "0" is shown as an empty field with a hint instead of the digit 0.
		if ("0".equals(mList.get(position).getSort())) {
			holder.et_xuehao.setText("");
			holder.et_xuehao.setHint("学号");
		} else {
			holder.et_xuehao.setText(mList.get(position).getSort());
		}
		// Focus decides the button's role. Each focus change replaces the button's click listener,
		// so the latest focus event overrides the default listener set further down.
		holder.et_xuehao.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { // 此处为得到焦点时的处理内容
					holderRef.bt_delete_preservation.setText("保存");
					holderRef.bt_delete_preservation
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// position is the one captured when this row was bound. The
									// number is trimmed and written back, so the field shows
									// exactly what was sent; for example, " 12 " is sent and shown
									// as "12".
									String classmember_id = mList.get(position)
											.getClassmember_id();
									String sort = holderRef.et_xuehao.getText()
											.toString().trim();
									holderRef.et_xuehao.setText(sort);
									loadPreservationStudent(classmember_id,
											sort);

								}
							});
				} else { // 此处为失去焦点时的处理内容
					holderRef.bt_delete_preservation.setText("删除");
					holderRef.bt_delete_preservation
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onCustomerListener(v, position);
							}
						}
					});
					

				}
			}
		});
		// On each bind the button starts in its unfocused role, forwarding to the listener, until
		// a focus change swaps it.
		holder.bt_delete_preservation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		// A tap anywhere on the row also reports the position. The listener receives the clicked
		// view, so it can tell the button apart from the row.
		holder.item_already_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_student;
		private TextView tv_name;
		private ImageView iv_sex;
		private TextView tv_service_info;
		private EditText et_xuehao;
		private Button bt_delete_preservation;
		private View view;
		private LinearLayout item_already_add;
		private RelativeLayout rl_riqi;
	}

	private void toggleInput(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
	/**
	 * Sends one save request and only shows a toast when offline. The reply is described as a
	 * BaseModel of PublicInfoObj and is delivered to handler with the codes above.
	 */
	protected void loadPreservationStudent(String classmember_id, String sort) {
		if (!NetUtil.isNetConnected(context)) {
			ToastUtil.ShortToast(context, "网络异常，请检查网络设置");
			return;
		}
		String url = "https://api.school.example:81/tike/api/classmember/sort";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> fileParams = new HashMap<String, String>();
		params.put("classmember_id", classmember_id);
		params.put("sort", sort);
		Type type = new TypeToken<BaseModel<PublicInfoObj>>() {
		}.getType();
		ThreadTask task = new ThreadTask(url, params, fileParams, type,
				handler, Ok, Fail, EMPTY);
		ThreadPoolManager.getInstance().addTask(task);
	}
	
	@SuppressWarnings("unchecked")
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);					
		BaseModel res = (BaseModel) msg.obj;
		switch (msg.what) {
		case EMPTY:
			if (context != null) {
				ToastUtil.ShortToast(context, "服务器异常,请稍后再试");
			}
			break;	
		case Ok:			
			// On success, data is read as the PublicInfoObj requested in loadPreservationStudent,
			// and its info text is shown as a toast.
			PublicInfoObj info = ((PublicInfoObj) res.getData());
			ToastUtil.ShortToast(context, info.getInfo());
			break;		
		case Fail:			
			// A failure may arrive with no parsed body, so the message is shown only when res
			// exists.
			if(res!=null){
				ToastUtil.ShortToast(context, res.getMessage());
			}
			break;
		}
		}
	};
}
