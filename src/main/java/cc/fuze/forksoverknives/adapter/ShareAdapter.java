/*
 * Fills a grid or list with share options, each shown as a share_item view holding the option's
 * title and icon. The row count follows the size of the list passed in. getView inflates a fresh
 * view on each call and fills it from the option at that position.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.util.ShareOption;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter
{
	private Context mContext;
	ArrayList<ShareOption> shareOptions;
	// Gets the context so it can be used later
	public ShareAdapter ( Context c, ArrayList<ShareOption> shareOptions )
	{
		mContext = c;
		this.shareOptions = shareOptions;
	}


	public int getCount ()
	{
		// One view per option, so an empty list shows nothing.
		return shareOptions.size();
	}


	public Object getItem ( int position )
	{
		return null;
	}


	public long getItemId ( int position )
	{
		return 0;
	}


	public View getView ( int position, View convertView, ViewGroup parent )
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated without a parent, so a new view is built on every call.
		View grid = inflater.inflate( R.layout.share_item, null );
		TextView shareText = (TextView) grid.findViewById( R.id.text_share );
		ImageView iconView = (ImageView) grid.findViewById( R.id.icon_share );
		// Title and icon come from the same option at this position.
		shareText.setText( shareOptions.get( position ).getTitle() );
		iconView.setImageDrawable( shareOptions.get( position ).getIcon() );
		return grid;
	}
}
