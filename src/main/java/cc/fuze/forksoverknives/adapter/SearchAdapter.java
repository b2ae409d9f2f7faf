package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.holder.DetailedRecipeHolder;
import cc.fuze.forksoverknives.util.SearchHeaderController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The adapter source for the search results listview
 * 
 *
 */
public class SearchAdapter extends RecyclerView.Adapter<DetailedRecipeHolder>
{
	private ArrayList<Recipe> recipes;
	private Context context;
	private LayoutInflater inflater;
	private SearchHeaderController headerController;
	private View header;
	
	// Variables to keep track of threading and waiting
	
	private long last;
	private boolean loading;
	/**
	 * An empty input shows no rows at all.
	 */
	private String input = "";
	private String forcedInput = "";

	// By keeping track of whether we are scrolling or not, the adapter
	// can delay refreshing itself until the scroll ends.
	
	private boolean changed;
	private boolean scrolling;


	/**
	 * Instantiate a new search adapter
	 * 
	 * @param context   The context
	 */
	public SearchAdapter ( Context context )
	{
		this.context = context;
		recipes = new ArrayList<Recipe>();
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		header = inflater.inflate( R.layout.search_header, null, false );
		headerController = new SearchHeaderController( header );
		headerController.updateHeader();
	}


	public ArrayList<Recipe> getRecipes ()
	{
		return recipes;
	}


	public void setRecipes ( ArrayList<Recipe> recipes )
	{
		this.recipes = recipes;
	}


	@Override
	public int getItemCount ()
	{
		// Row count is 0 while input is empty or loading. Otherwise it is the recipes plus one
		// header row, never below 1, so the no-result row can show. Example: 3 recipes with a
		// header gives 4; no recipes and no header gives 1.
		return input.isEmpty() || loading ? 0 : Math.max( recipes.size() + ( hasHeader() ? 1 : 0 ), 1 );
	}


	@Override
	public long getItemId ( int position )
	{
		return recipes.get( position ).getId();
	}


	/**
	 * Tells if the list has a header to show, if the header has elements and if the view is not in forced mode
	 * 
	 * @return
	 */

	public boolean hasHeader ()
	{
		// The header stays hidden while the input equals the text passed to hideSuggestions.
		return headerController.hasElements() && !input.equals( forcedInput );
	}


	/**
	 * Sets the current query for the search algorithm. It makes sure that the results are consistent.
	 * It also updates the header with new suggestions. This method shows a loading layout
	 * while this is being done, and the thread stops early if there
	 * are incoming queries.
	 * 
	 * @param input
	 */
	
	public void setInput ( final String input )
	{
		this.input = input;
		// The rows are hidden while this query loads: the flag is set here, on the main thread,
		// and the list is told at once, or when its scroll ends.
		loading = true;
		if ( !scrolling )
			notifyDataSetChanged();
		else
			changed = true;
		last = System.currentTimeMillis();
		// Stamp of this call. The checks below compare it with last.
		final long myTime = last;
		
		Thread thread = new Thread()
		    {
		        @Override
		        public void run ()
		        {
		        	// The set merges recipes found by more than one search. Duplicates are judged
		        	// by Recipe's equals and hashCode, and result order is not kept.
		        	final Set<Recipe> result = new HashSet<Recipe>();
	    			RecipeDatabase database = RecipeDatabase.getInstance( context );
	    			// A fresh controller is filled off the main thread. It replaces
	    			// headerController only inside the main-thread post, so the one being shown is
	    			// never filled halfway.
	    			final SearchHeaderController controller = new SearchHeaderController( header ); 
	    			database.searchOnIngredients( input, controller );
	    			database.searchOnChefs( input, controller );
	    			
	        		// First stage: suggestions are ready. The old results are cleared, and loading
	        		// stays true for a forced input, so its list stays hidden until the full
	        		// results arrive.
	        		if ( myTime == last )
	                {
	        			new Handler( Looper.getMainLooper() ).post( new Runnable()
		                {
		                    @Override
		                    public void run ()
		                    {
		                    	recipes.clear();
		        				headerController = controller;
		        				if ( !input.equals( forcedInput ) )
		        					loading = false;
		        				headerController.updateHeader();
		                    	// A refresh is held back while the list scrolls. setScrolling
		                    	// applies it later.
		                    	if ( !scrolling )
		                    		notifyDataSetChanged();
		                    	else
		                    		changed = true;
		                    }
		                } );
	                }
	        		else
	        			return;
	        		
	        		// Each search is checked against the newest stamp, so an outdated query stops
	        		// before doing the rest of the work.
	        		if ( myTime == last )
	        			result.addAll( database.searchOnRecipes( input ) );
	        		else
	        			return;
        			
	        		if ( myTime == last )
	                	result.addAll( database.searchOnIngredients( input ) );
	        		else
	        			return;
        			
	        		if ( myTime == last )
	                	result.addAll( database.searchOnChefs( input ) );
	        		else
	        			return;
	        		
	        		if ( myTime == last )
	                {
		        		new Handler( Looper.getMainLooper() ).post( new Runnable()
		                {
		                    @Override
		                    public void run ()
		                    {
		                    	recipes.clear();
		        				recipes.addAll( result );
		        				// forcedInput is kept only while it matches the current query,
		        				// which keeps the header hidden for the chosen suggestion.
		        				if ( !input.equals( forcedInput ) )
		        					forcedInput = "";
		        				loading = false;
		        				headerController.updateHeader();
		        				if ( !scrolling )
		                    		notifyDataSetChanged();
		                    	else
		                    		changed = true;
		                    }
		                } );
	                }
		        }
		    };
		
		thread.start();
	}
	
	
	/**
	 * Hides the suggestions because a suggestion was selected before the
	 * adapter was able to refresh itself. This is necessary because otherwise
	 * the list could be empty even if we selected a valid term
	 * 
	 * @param text
	 */
	
	public void hideSuggestions ( String text )
	{
		// Setting loading makes the count 0 until the results for this text are posted.
		forcedInput = text;
		loading = true;
	}
	
	
	@Override
	public int getItemViewType ( int position )
	{
		// View types: 1 for the header at position 0, 2 for the single no-result row, and 0 for a
		// recipe row.
		if ( hasHeader() && position == 0 )
			return 1;
		else if ( recipes.size() == 0 )
			return 2;
		
		return 0;
	}
	

	@Override
	public DetailedRecipeHolder onCreateViewHolder ( ViewGroup parent, int viewType )
	{
		DetailedRecipeHolder holder = null;
		switch ( viewType )
		{
		case 1:
			// The same header view instance is handed out every time it is requested.
			holder = new DetailedRecipeHolder( header );
			break;
		case 2:
			holder = new DetailedRecipeHolder( inflater.inflate( R.layout.search_no_result, parent, false ) );
			break;
		default:
			holder = new DetailedRecipeHolder( inflater.inflate( R.layout.recipe_detailed_cell, parent, false ) );
			break;
		}
		
		return holder;
	}


	@Override
	public void onBindViewHolder ( DetailedRecipeHolder holder, int position )
	{
		// With no recipes, only the header or the no-result row exists, so there is nothing to
		// bind.
		if ( !recipes.isEmpty() )
		{
			if ( hasHeader() )
			{
				// Skips the header row, which is filled by its controller rather than bound here.
				position -= 1;
				if ( position == -1 )
					return;
			}
			
			holder.bindRecipe( recipes.get( position ) );
		}
	}


	/**
	 * Sets whether the list is scrolling, to see if the adapter needs
	 * to refresh itself when the scroll ends
	 * 
	 * @param scrolling
	 */

	public void setScrolling ( boolean scrolling )
	{
		this.scrolling = scrolling;
		
		// Applies a refresh that was held back during the scroll.
		if ( !scrolling && changed )
		{
			changed = false;
			notifyDataSetChanged();
		}
	}
}
