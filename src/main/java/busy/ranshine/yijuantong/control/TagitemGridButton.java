/*
 * A compound button that inflates an icon-and-label layout into itself and exposes setters and
 * getters for the image and text. The Context-only and XML constructors use the imagebtn layout
 * with one background, while the constructor taking a boolean uses the tag_imagebtn layout and
 * another background. Each layout must contain ivLogo and txtName views, or the setters fail on
 * null.
 */
package busy.ranshine.yijuantong.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jallarex.yijuantong.R;

public class TagitemGridButton extends LinearLayout {
	private TextView txtName;
	private ImageView ivLogo;

	public TagitemGridButton(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views as children of this layout, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.imagebtn, this);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		txtName = (TextView) findViewById(R.id.txtName);
		setBackgroundResource(R.drawable.tab_btn_bg);
	}
	
	/**
	 * Only choosing this constructor matters, since any boolean value gives the same layout and
	 * background.
	 */
	public TagitemGridButton(Context context, boolean state) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tag_imagebtn, this);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		txtName = (TextView) findViewById(R.id.txtName);
		setBackgroundResource(R.drawable.tab_btn_bgd);
	}

	public TagitemGridButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.imagebtn, this);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		txtName = (TextView) findViewById(R.id.txtName);
		setBackgroundResource(R.drawable.tab_btn_bg);
	}

	public void setImageResource(int resId) {
		ivLogo.setImageResource(resId);
	}
	
	public ImageView getIvLogo() {
		return ivLogo;
	}

	public void setTextViewText(String text) {
		txtName.setText(text);
	}
	
	public TextView getTextViewText() {
		return txtName;
	}
}
