/*
 * Shows recipes grouped under category headers in a sectioned list. The constructor reads all
 * categories at once. A background thread then reads each category's recipes and posts them to the
 * main thread, so sections appear one by one as they arrive. Section i takes its header from
 * categories.get(i) and its rows from categoryRecipes.get(i), so both lists must stay
 * index-aligned.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Category;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.holder.DetailedRecipeHolder;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;

import java.util.ArrayList;

/**
 *	The adapter used for the index of recipes.
 * 
 */
public class RecipeIndexAdapter extends SectionAdapter
{
	private Context 							context;
	/**
	 * Filled once in the constructor; its order fixes the order of the sections.
	 */
	private ArrayList<Category> 				categories;
	/**
	 * Grows by one list per posted category, in the same order as categories, so it can be shorter
	 * than categories while loading.
	 */
	private ArrayList<ArrayList<Recipe>> 	 	categoryRecipes;
	HeaderListView 								headerListView;
	private LayoutInflater 						inflater;


	@Override
	public int numberOfSections ( ) 
	{
		// Counts only the recipe lists that have arrived so far. For example, with 5 categories
		// and 2 lists posted, the list shows 2 sections until the rest are appended.
		return categoryRecipes.size();
	}


	@Override
	public int numberOfRows ( int section ) 
	{
		// An index outside the loaded lists yields 0 rows instead of throwing.
		return ( section >= 0 && section < categoryRecipes.size() ) ? categoryRecipes.get( section ).size() : 0;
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
		return 1;
	}


	@Override
	public int getSectionHeaderItemViewType ( int section )
	{
		return 0;
	}


	@Override
	public View getSectionHeaderView ( int section, View convertView, ViewGroup parent ) 
	{
		View layout = inflater.inflate( R.layout.index_header_cell, parent, false );
		
		TextView sectionName = (TextView) layout.findViewById( R.id.index_section_name );
        // Index matches because recipe lists are appended in category order.
        sectionName.setText( categories.get( section ).getName() );
        
        layout.setBackgroundColor( context.getResources().getColor( R.color.white ) );
        
		return layout;
	}


	@Override
	public View getRowView ( int section, int row, View convertView, ViewGroup parent ) 
	{
		// Each call inflates a new cell and binds it through a new DetailedRecipeHolder;
		// convertView is not read.
		View layout = inflater.inflate( R.layout.recipe_detailed_cell, parent, false );
		Recipe recipe = categoryRecipes.get( section ).get( row );
		DetailedRecipeHolder holder = new DetailedRecipeHolder( layout );
		holder.bindRecipe( recipe );

		return layout;
	}


	/**
	 *  Instantiates a new adapter given a context.
	 *  
	 *  @param context  	The context.
	 */
	public RecipeIndexAdapter ( Context context ) 
	{
		super();
		this.context = context;
		categories = new ArrayList<Category>();
        categoryRecipes = new ArrayList<ArrayList<Recipe>>();
        inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        // The recipes of each category are loaded on a separate thread
        
        categories = RecipeDatabase.getInstance( context ).getCategories();
		
		Thread thread = new Thread()
		    {
		        @Override
		        public void run() 
		        {
		        	// Recipes are read here, then appended on the main thread, where the list reads
		        	// them, in category order, so each recipe list keeps its category's index. A
		        	// refresh follows each one.
		        	for ( Category c: categories )
		        	{
		        		// The database query runs on the worker thread, keeping it off the main
		        		// thread.
		        		final ArrayList<Recipe> recipes = RecipeDatabase.getInstance( context ).getRecipes( c.getId() );
		        		new Handler( Looper.getMainLooper() ).post( new Runnable()
		                {
		                    @Override
		                    public void run ()
		                    {
		                    	categoryRecipes.add( recipes );
		                    	notifyDataSetChanged();
		                    }
		                } );
		        	}
		        }
		    };
		
		// Until the first post lands, numberOfSections is 0 and the list is empty.
		thread.start();
	}	
}
