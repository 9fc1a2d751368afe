/*
 * Shows evaluation entries, each a map, as rows with avatar, name, mobile, text, time, star rating
 * and label chips wrapped over several lines. For each row, getView parses the labels value into a
 * list and calls judgeNumber, which splits that list into lines by measured text width. It then
 * calls getLabelsId2 once per line, and each call takes the next labels starting at the shared
 * index field. index, labList, rowCounts and lastnum are fields that are reset or replaced on each
 * getView call, so these steps must run in this order. Window width and density come from the
 * activity given to the constructor.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWReadEvaluationActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWUserEvaluationActivity;
import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评价适配器
 */
public class KFWAdapter_read_uevlt extends BaseAdapter {

	private List<Map<String, Object>> list;
	private List<String> labList;
	private KFWUserEvaluationActivity activity = new KFWUserEvaluationActivity(); 
	private KFWReadEvaluationActivity readActivity = null;
	private List<Integer> rowCounts = null;

	int lastnum = 0;
	public int index = 0;
	
	public KFWAdapter_read_uevlt(List<Map<String, Object>> list,KFWReadEvaluationActivity activity) {
		this.list = list;
		this.readActivity = activity;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder;
		if (convertView == null) {
			mholder = new ViewHolder();
			// The inflater takes the activity passed to the constructor, so readActivity must not be
			// null.
			convertView = LayoutInflater.from(readActivity).inflate(R.layout.item_read_listview, parent, false);
			mholder.read_imageView_uavatar = (CircularImage) convertView.findViewById(R.id.read_imageView_uavatar);
			mholder.read_textView_realName = (TextView) convertView.findViewById(R.id.read_textView_realName);
			mholder.read_textView_mobileNumber = (TextView) convertView.findViewById(R.id.read_textView_mobileNumber);
			mholder.read_textview_assess = (TextView) convertView.findViewById(R.id.read_textview_assess);
			mholder.read_textView_time = (TextView) convertView.findViewById(R.id.read_textView_time);
			mholder.read_allrate = (RatingBar) convertView.findViewById(R.id.read_allrate);
			mholder.linear_addread_labs  = (LinearLayout) convertView.findViewById(R.id.linear_addread_labs);
			convertView.setTag(mholder);
		} else {
			mholder = (ViewHolder) convertView.getTag();
		}
		// Every key read in this method must be present in the map, because toString on a missing
		// value throws.
		String labString = list.get(position).get("labels").toString();
		labList = getlabList(labString);
		// index must restart at 0 before the label lines are built, since getLabelsId2 reads
		// labList from that position.
		index=0;
		
		// The reserve subtracted from the usable width depends on the exact width: 60 for 1080, 80
		// for 720 and 480, and 120 for 540 and any other width.
		switch (readActivity.windowWidth) {
		case 720:
			judgeNumber(labList, readActivity.windowWidth,readActivity.density,80);
			break;
		case 1080:
			judgeNumber(labList, readActivity.windowWidth,readActivity.density,60);
			break;
		case 480:
			judgeNumber(labList, readActivity.windowWidth,readActivity.density,80);
			break;
		case 540:
			judgeNumber(labList, readActivity.windowWidth,readActivity.density,120);
			break;
		default :
			judgeNumber(labList, readActivity.windowWidth,readActivity.density,120);
			break;
		}
		
		
		int childcount = 0;
		boolean ischild = false;  //判断标签布局是否存在
		if(mholder.linear_addread_labs !=null){
			ischild = true;
		}
		if(mholder.linear_addread_labs.getChildCount()>0){
			childcount = 1;
		}
		
		// A recycled row still holds the label lines of its previous item. They are removed so the
		// new lines do not stack on top of them.
		if(ischild & childcount == 1){
			mholder.linear_addread_labs.removeAllViews();
		}
		
		// One horizontal row per rowCounts entry. judgeNumber gives no count of 0; one would be raised
		// to 1, so that entry still takes one label.
		for(int i=0;i<rowCounts.size();i++){
			if(rowCounts.get(i) == 0){
				getLabelsId2(labList, mholder.linear_addread_labs,readActivity,1,readActivity.windowWidth);
			}else{
				getLabelsId2(labList, mholder.linear_addread_labs,readActivity,rowCounts.get(i),readActivity.windowWidth);
			}
		}

		mholder.read_textView_realName.setText(list.get(position).get("realname").toString());
		mholder.read_textView_mobileNumber.setText(list.get(position).get("mobile").toString());
		mholder.read_textview_assess.setText(list.get(position).get("assess").toString());
		mholder.read_textView_time.setText(list.get(position).get("time").toString());
		// assesslevel must be an integer string after trimming, or parseInt throws
		// NumberFormatException.
		mholder.read_allrate.setRating(Integer.parseInt(list.get(position).get("assesslevel").toString().trim()));
		
		// A new BitmapUtils is made per call, and the portrait drawable is shown while the image
		// loads and if loading fails.
		BitmapUtils bitmapUtils = new BitmapUtils(readActivity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ed_portrait);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ed_portrait);
		bitmapUtils.display(mholder.read_imageView_uavatar, list.get(position).get("uavatar").toString().trim());
		
		return convertView;
	}

	class ViewHolder {
		private CircularImage read_imageView_uavatar;
		private TextView read_textView_realName;
		private TextView read_textView_mobileNumber;
		private TextView read_textview_assess;
		private TextView read_textView_time;
		private RatingBar read_allrate;
		private LinearLayout linear_addread_labs;

	}
	/**
	 * Drops the first and last characters, such as brackets, and splits the rest on commas. Spaces
	 * are kept, so "[a, b]" gives "a" and " b". A string shorter than two characters makes
	 * substring throw.
	 */
	private List<String> getlabList(String labString){
		List<String> labList = new ArrayList<String>();
		String[] lab = labString.substring(1, labString.length()-1).split(",");
		for(int i=0;i<lab.length;i++){
			labList.add(lab[i]);
		}
		return labList;
	}

	// 按可用宽度把标签分成若干行，rowCounts 记录每行的标签数
	private void judgeNumber(List<String> labelsIds,int wid,float density,int len) {
		// Labels are measured with a plain Paint at text size 12, and the running sum is compared
		// with wid/density minus len. For example, with wid 720, density 2 and len 80, a line
		// closes once the sum reaches 360 - 80 = 280.
		Paint paint = new Paint();
		paint.setTextSize(12);
		
		rowCounts = new ArrayList<Integer>();
		lastnum = 0;
		// 判断字符串长度
		float length = 0;
		for (int k = 0; k < labelsIds.size(); k++) {
			length = length+paint.measureText(labelsIds.get(k));
			float width = wid/density;
			// k > lastnum stops a line from closing on its own first label, so every count added
			// is at least 1.
			if(length>=(width-len) && k>lastnum){
				// The row that is closed holds labels lastnum to k-1 (at least one). Label k starts
				// the next row, so its width becomes the new running length.
				rowCounts.add(k - lastnum);
				lastnum = k;
				length = paint.measureText(labelsIds.get(k));
			}
			// After the last label, whatever has not been assigned yet forms the final row.
			// Example: 5 labels with rowCounts [2] gives [2, 3].
			if(k == labelsIds.size()-1){
				int num = 0;
				for(int i=0;i<rowCounts.size();i++){
					num += rowCounts.get(i);
				}
				if(num<labelsIds.size()){
					rowCounts.add(labelsIds.size()-num);
				}
			}
		}

	}

	private void getLabelsId2(List<String> labelsIds,LinearLayout layout,Context context,int count,int width) {
		LinearLayout linearLayout_w = new LinearLayout(context);
		linearLayout_w.setOrientation(LinearLayout.HORIZONTAL);

		// Takes count labels starting at index. The counts from judgeNumber add up to the number
		// of labels, so index+k stays inside the list.
		for (int k = 0; k < count; k++) {
			LinearLayout.LayoutParams params_i_w = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params_i_w.leftMargin =  5;
			params_i_w.topMargin = 10;

			if (k == (count - 1)) {
				params_i_w.rightMargin = 10;
			}
			TextView text_content = new TextView(context);

			// Padding is 3 for width 720 and 5 for 480 and 540. Other widths keep the TextView's
			// default padding.
			switch (width) {
			case 720:
				text_content.setPadding(3, 3, 3, 3);
				break;
			case 480:
				text_content.setPadding(5, 5, 5, 5);
				break;
			case 540:
				text_content.setPadding(5, 5, 5, 5);
			default:
				break;
			}
			text_content.setMaxLines(1);
			text_content.setBackgroundColor(Color.rgb(255, 247, 223));
			text_content.setTextColor(Color.rgb(131, 99, 68));
			text_content.setGravity(Gravity.CENTER);
			text_content.setTextSize(12);
			text_content.setText(labelsIds.get(index + k));

			linearLayout_w.addView(text_content,params_i_w);
		}
		layout.addView(linearLayout_w);
		// Advances the shared cursor so the next call starts at the first unused label. For
		// example, counts [2, 3] read labels 0-1, then labels 2-4.
		index += count;
	}
}
