/*
 * Shows a full-width drop-down list of subjects placed just below an anchor view, with the entry
 * at index curSel highlighted. The constructor builds a SubjectAdapter over the given list and
 * attaches it to the ListView in the popup view, where any item tap only dismisses the popup and
 * the tapped position is not passed on from here. showPopupWindow reads the anchor's screen
 * position into the reused viewLocation array and places the window from that.
 */
package com.sydalor.activity;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.basepopup.BasePopupWindow;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;

import java.util.List;

public class MenuSubject extends BasePopupWindow implements View.OnClickListener {
	private MainActivity act;
	private List<FirstScreenJsonData> datas;
    private int[] viewLocation;
    
	public MenuSubject(MainActivity _act, List<FirstScreenJsonData> _datas, int curSel) {
		super(_act, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		act = _act;
		
		setNeedPopupFade(false);
		
		datas = _datas;
        SubjectAdapter adapter = new SubjectAdapter(_act, R.layout.listview_item_subject, datas);
        adapter.curSel = curSel;
        
        ListView listView = (ListView)mPopupView.findViewById(R.id.listView_subject);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				dismiss();
			}
		});
		listView.setAdapter(adapter);
		
		setOnDismissListener(new BasePopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		
		// Two-slot buffer reused on every show for the anchor's on-screen x and y.
		viewLocation = new int[2];
	}
	
	@Override
	protected Animation getShowAnimation() {
		return null;
	}

	@Override
	public Animator getShowAnimator() {
		return null;
	}

	@Override
	public void showPopupWindow(View v) {
		try {
			v.getLocationOnScreen(viewLocation);
			// 显示在锚点视图的正下方
			mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, viewLocation[1] + v.getHeight() + 1);
		} catch (Exception e) {
			// Any exception while showing is logged with a fixed tag and swallowed, so the popup
			// simply does not appear.
			Log.w("error", "error");
		}
	}

	@Override
	protected View getClickToDismissView() {
		return null;
	}

	@Override
	public View getPopupView() {
		return getPopupViewById( R.layout.menu_subject );
	}

	@Override
	public View getAnimaView() {
		return mPopupView.findViewById( R.id.popup_contianer );
	}

	@Override
	public void onClick(View v) {
	}
	
    public class SubjectAdapter extends ArrayAdapter<FirstScreenJsonData> {
    	public int curSel;
    	private int resourceId;

    	public SubjectAdapter(Context context, int textViewResourceId, 
    			List<FirstScreenJsonData> objects) {
    		super(context, textViewResourceId, objects);
    		resourceId = textViewResourceId;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		FirstScreenJsonData item = getItem(position);
            // convertView is ignored, so every row is inflated from scratch and starts with the
            // layout's default text color and mark visibility.
            View view = LayoutInflater.from(act).inflate(resourceId, null);
            TextView txtSubject = (TextView)view.findViewById(R.id.list_subject_name);
            // Rows are numbered from 1: position 0 with subject name "Math" shows "1. Math".
            String s = String.valueOf(position + 1) + ". " + item.getSubjectName();
            txtSubject.setText(s);
            
            ImageView img = (ImageView)view.findViewById(R.id.list_subject_mark);
            // Only the row whose position equals curSel gets white text and a visible mark. All
            // other rows hide the mark and keep the default color.
            if (curSel == position) {
            	txtSubject.setTextColor(Color.WHITE);
            	img.setVisibility(View.VISIBLE);
            } else {
            	img.setVisibility(View.GONE);
            }
            
    		return view;
    	}
    }
}
