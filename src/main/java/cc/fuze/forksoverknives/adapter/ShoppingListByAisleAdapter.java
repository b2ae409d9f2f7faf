/*
 * Shows the shopping list as sections, one per aisle, each headed by its aisle name. A tap on a
 * row toggles the item's checked state through Preferences, greys the text and slides in a
 * strike-through line sized across the quantity and the name. A refresh then follows 2 seconds
 * later, unless another tap comes first. A long press asks before removing the item.
 * notifyDataSetChanged is overridden to reload Preferences and take the aisle list from
 * DataManager, so every refresh rebuilds the data.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.ShoppingItem;
import cc.fuze.forksoverknives.util.ConfirmDialog;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;

import java.util.ArrayList;

/**
 * The adapter source that handles the shopping list
 * 
 */
public class ShoppingListByAisleAdapter extends SectionAdapter
{
	/**
	 * Static, so every instance shares one list; setList and each notifyDataSetChanged replace it.
	 */
	private static ArrayList<ArrayList<ShoppingItem>> byAisleList;
	HeaderListView headerListView;
	LayoutInflater inflater;
	Context context;
	/**
	 * Time of the latest tap, used to merge refreshes; set to -1 once a delayed refresh has run.
	 */
	private long last;


	public void setContext ( Context context )
	{
		this.context = context;
	}


	public void setList ( ArrayList<ArrayList<ShoppingItem>> byAisleList )
	{
		ShoppingListByAisleAdapter.byAisleList = byAisleList;
	}


	public ShoppingListByAisleAdapter ( Context context )
	{
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}


	@Override
	public int numberOfSections ()
	{
		// Before setList or the first refresh the list is null, so the list shows no sections.
		return byAisleList == null ? 0 : byAisleList.size();
	}


	@Override
	public int numberOfRows ( int section )
	{
		return ( section >= 0 && section < byAisleList.size() ) ? byAisleList.get( section ).size() : 0;
	}


	@Override
	public Object getRowItem ( int section, int row )
	{
		return null;
	}


	@Override
	public boolean hasSectionHeaderView ( int section )
	{
		return true;
	}


	@Override
	public int getSectionHeaderViewTypeCount ()
	{
		return 2;
	}


	@Override
	public int getSectionHeaderItemViewType ( int section )
	{
		// Alternates header types by parity: sections 0, 1 and 2 get types 0, 1 and 0.
		return section % 2;
	}


	@Override
	public View getSectionHeaderView ( int section, View convertView, ViewGroup parent )
	{
		View layout = inflater.inflate( R.layout.slist_header_cell, parent, false );

		TextView aisleName = (TextView) layout.findViewById( R.id.aisleName );
		// The aisle name is read from the first item, so each section must hold at least one item
		// or get(0) throws IndexOutOfBoundsException.
		aisleName.setText( byAisleList.get( section ).get( 0 ).getAisleName() );

		layout.setBackgroundColor( context.getResources().getColor( R.color.white ) );

		return layout;
	}


	@Override
	public View getRowView ( final int section, final int row, View convertView, ViewGroup parent )
	{
		View layout = inflater.inflate( R.layout.slist_cell, parent, false );
		final ShoppingItem item = byAisleList.get( section ).get( row );

		// Odd rows are set to white; even rows keep the layout's own background.
		if ( row % 2 != 0 )
			layout.setBackgroundColor( Color.WHITE );

		final TextView quantity = (TextView) layout.findViewById( R.id.recipe_ingredient_quantity );
		final TextView ingredient = (TextView) layout.findViewById( R.id.recipe_ingredient );
		final TextView comment = (TextView) layout.findViewById( R.id.recipe_ingredient_comment );

		quantity.setText( item.getQuantity() );
		ingredient.setText( item.getName() );
		
		if ( item.hideDescriptionOnShoppingList() )
			comment.setVisibility( View.GONE );
		else
			comment.setText( item.getDescription() );

		// Names of 25 characters or more drop to 12 sp when a comment is shown beside them.
		if ( ingredient.getText().length() >= 25 && comment.getVisibility() != View.GONE )
			ingredient.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );

		// Filled by getLocationOnScreen with on-screen x and y; only x is used to place the
		// strike-through.
		final int quantityLocation[] = new int[2];
		final int ingredientLocation[] = new int[2];
		// offset pads the line on each side; ingMargin is the left margin used when there is no
		// quantity.
		final int offset = Utils.getPixels( this.context, 3 );
		final int ingMargin = Utils.getPixels( this.context, 100 );

		final View st = layout.findViewById( R.id.strike_througth );
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st.getLayoutParams();

		if ( item.isChecked() )
		{
			quantity.setTextColor( Utils.getSLTextColor( true ) );
			ingredient.setTextColor( Utils.getSLTextColor( true ) );
			comment.setTextColor( Utils.getSLTextColor( true ) );

			// Posted so positions and measured width are read after this row has been laid out,
			// not while getRowView is still building it.
			new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				@Override
				public void run ()
				{
					quantity.getLocationOnScreen( quantityLocation );
					ingredient.getLocationOnScreen( ingredientLocation );

					if ( quantity.getText().length() == 0 )
					{
						params.setMargins( ingMargin - offset, 0, 0, 0 );
						params.width = ingredient.getMeasuredWidth() + offset * 2;
					}
					else
					{
						params.setMargins( quantityLocation[0] - offset, 0, 0, 0 );
						// Spans from offset before the quantity to offset past the end of the
						// name. For example, quantity x 40, name x 120, width 200, offset 6:
						// margin 34, width (120+200-40)+12=292, so the line ends at 326 = 320+6.
						params.width = ( ingredientLocation[0] + ingredient.getMeasuredWidth() - quantityLocation[0] ) + offset * 2;
					}

					st.setLayoutParams( params );
					st.setVisibility( View.VISIBLE );
				}
			} );
		}

		layout.findViewById( R.id.slist_ingredient_pressable ).setOnLongClickListener( new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick ( View v )
			{
				final ConfirmDialog.Builder builder = new ConfirmDialog.Builder( context );
				builder.setMessage( "Are you sure you want to remove '" + item.getName() + "' from your shopping list?" )
					.setPositiveButton( R.string.remove_favorite, new View.OnClickListener()
					{
						@Override
						public void onClick ( View v )
						{
							// Removes from stored preferences, then tells DataManager the shopping
							// list changed.
							Preferences.removeFromShoppingList( context, item );
							DataManager.getInstance().notifyShoppingList();
							builder.dismiss();
						}
					} )
					.setNegativeButton( R.string.clear_cancel, new View.OnClickListener()
					{
						@Override
						public void onClick ( View v )
						{
							builder.dismiss();
						}
					} )
					.show();

				return true;
			}
		} );

		layout.findViewById( R.id.slist_ingredient_pressable ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View view )
			{
				// Toggles the stored state; the branch below reads isChecked() after this call, so
				// it follows the new state.
				Preferences.checkIngredient( context, item );
				if ( item.isChecked() )
				{
					quantity.setTextColor( Utils.getSLTextColor( true ) );
					ingredient.setTextColor( Utils.getSLTextColor( true ) );
					comment.setTextColor( Utils.getSLTextColor( true ) );

					// Scales X from 0.1 to 1 with the pivot at the left edge, so over 150 ms the
					// line grows rightward from its start.
					ScaleAnimation anim = new ScaleAnimation( 0.1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f );
					anim.setDuration( 150 );
					st.setAnimation( anim );

					quantity.getLocationOnScreen( quantityLocation );
					ingredient.getLocationOnScreen( ingredientLocation );

					if ( quantity.getText().length() == 0 )
					{
						params.setMargins( ingMargin - offset, 0, 0, 0 );
						params.width = ingredient.getMeasuredWidth() + offset * 2;
					}
					else
					{
						params.setMargins( quantityLocation[0] - offset, 0, 0, 0 );
						params.width = ( ingredientLocation[0] + ingredient.getMeasuredWidth() - quantityLocation[0] ) + offset * 2;
					}

					st.setLayoutParams( params );
					st.setVisibility( View.VISIBLE );
					st.animate();
				}
				else
				{
					quantity.setTextColor( Utils.getSLTextColor( false ) );
					ingredient.setTextColor( Utils.getSLTextColor( false ) );
					comment.setTextColor( Utils.getSLTextColor( false ) );

					// INVISIBLE keeps the line's space in the layout while hiding it.
					st.setVisibility( View.INVISIBLE );
				}

				// Each tap stamps last; the delayed runnable refreshes only if no later tap
				// restamped it. For example, taps at t=0 and t=1500: the first runnable at 2000
				// sees a newer stamp and skips, and the second refreshes at 3500.
				last = System.currentTimeMillis();
		        final long myTime = last;

		        new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
	                {
	                    @Override
	                    public void run ()
	                    {
	                    	if ( myTime == last )
	                    	{
	                    		notifyDataSetChanged();
	                    		last = -1;
	                    	}
	                    	
	                    }
	                }, 2000);
			}
		} );

		return layout;
	}


	public int getAbsolutePosition ( int sectionProvided, int rowProvided )
	{
		// Starts at 1 and adds each earlier section's rows plus one for its header. For example,
		// with sizes 3 and 2, section 1 row 0 gives 1+4+0=5.
		int position = 1;
		for ( int section = 0; section < sectionProvided; section++ )
			position += byAisleList.get( section ).size() + 1;

		return position + rowProvided;
	}


	public void removeShoppingItem ( int absPosition )
	{
		int position = 0;
		int lastpos = 0;
		int aisle;
		for ( aisle = 0; aisle < byAisleList.size(); aisle++ )
		{
			// Running end of each section, counting its header. With sizes 3 and 2, absPosition 5:
			// aisle 0 reaches 4 (< 5); aisle 1 reaches 7, so the row is 5-(7-2)=0, matching
			// getAbsolutePosition.
			lastpos += byAisleList.get( aisle ).size() + 1;
			if ( lastpos >= absPosition )
			{
				position = absPosition - ( lastpos - byAisleList.get( aisle ).size() );
				break;
			}
		}

		// An absPosition past the last section leaves aisle equal to the section count, and this
		// get throws IndexOutOfBoundsException.
		ShoppingItem item = byAisleList.get( aisle ).get( position );
		// Only the stored list changes; the rows on screen stay as they are until
		// notifyDataSetChanged rebuilds byAisleList.
		Preferences.removeFromShoppingList( context, item );
	}


	@Override
	public void notifyDataSetChanged ()
	{
		// Every refresh, including the delayed one after a tap, reloads Preferences first and then
		// takes the aisle list from DataManager, replacing byAisleList before the views are
		// redrawn.
		Preferences.reloadShoppingLists( context );

		byAisleList = DataManager.getInstance().getByAisleList();
		super.notifyDataSetChanged();
	}

}
