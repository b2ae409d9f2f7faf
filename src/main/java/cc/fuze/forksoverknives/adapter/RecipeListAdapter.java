/*
 * Shows a flat list of recipes in a RecyclerView, one category_cell per recipe. onCreateViewHolder
 * inflates a cell and wraps it in a RecipeHolder, which looks up its child views once.
 * onBindViewHolder fills those views from the recipe at the bound position. The recipe list is
 * kept by reference, so getItemCount follows its current size.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

/**
 * The adapter source for a normal list
 * 
 */
public class RecipeListAdapter extends RecyclerView.Adapter<RecipeListAdapter.RecipeHolder>
{
	LayoutInflater inflater;
	Context context;
	ArrayList<Recipe> recipes;
	boolean fromCategories;


	/**
	 * Caches the cell's child views so each bind only sets values, with no repeated lookups by id.
	 */
	public class RecipeHolder extends RecyclerView.ViewHolder
	{
		TextView title;
		ImageView cover;
		View pressable;
		ImageView banner;

		public RecipeHolder ( View itemView )
		{
			super( itemView );
			
			title = (TextView) itemView.findViewById( R.id.category_title );
			cover = (ImageView) itemView.findViewById( R.id.category_cover );
			pressable = itemView.findViewById( R.id.category_pressable );
			banner = (ImageView) itemView.findViewById( R.id.recipe_new_banner );
		}

		public void bindRecipe ( Recipe recipe )
		{
			title.setText( recipe.getTitle() );
			// Passes both the SMALL and MEDIUM cover URLs of the recipe to Utils.loadImage, with
			// the cover view as the target.
			Utils.loadImage( recipe.getCoverUrl( CoverSize.SMALL ), recipe.getCoverUrl( CoverSize.MEDIUM ), cover );
			// Anything reading this view's tag gets the id of the recipe currently bound to the
			// cell.
			pressable.setTag( recipe.getId() );
			
			// Visibility is set in both branches because holders are recycled; setting only
			// VISIBLE would leave the banner on a reused cell that now shows a recipe that is not
			// new.
			if ( Preferences.isNew( banner.getContext(), recipe ) )
				banner.setVisibility( View.VISIBLE );
			else
				banner.setVisibility( View.GONE );
		}
	}


	@Override
	public RecipeHolder onCreateViewHolder ( ViewGroup parent, int viewType )
	{
		View v = inflater.inflate( R.layout.category_cell, parent, false );
		return new RecipeHolder( v );
	}


	@Override
	public void onBindViewHolder ( RecipeHolder holder, int position )
	{
		// Position maps directly to the list index; there is no header or offset row.
		holder.bindRecipe( recipes.get( position ) );
	}


	@Override
	public int getItemCount ()
	{
		return recipes.size();
	}


	/**
	 * Instantiate a new adapter
	 * 
	 * @param context   The context
	 * @param recipes   The list of recipes
	 * @param fromCategories 
	 */
	public RecipeListAdapter ( Context context, ArrayList<Recipe> recipes, boolean fromCategories )
	{
		super();
		this.context = context;
		// The caller's list is stored as given, so later changes to it show after a refresh.
		this.recipes = recipes;
		this.fromCategories = fromCategories;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
}
