/*
 * Extends the detailed recipe row with an optional long press that asks for confirmation before
 * removing the bound recipe from the user's favorites. On confirmation, the stored favorite flag
 * is written first. Then the shared favorites list in DataManager is reloaded from storage. Only
 * after that is the personal favorites adapter refreshed.
 */
package cc.fuze.forksoverknives.holder;

import android.view.View;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.util.ConfirmDialog;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;

public class FavoriteHolder extends DetailedRecipeHolder implements View.OnLongClickListener {

	/**
	 * When deleteOnLongClick is false, no long-press listener is attached, so the row behaves
	 * exactly like its parent.
	 */
	public FavoriteHolder(View itemView, boolean deleteOnLongClick) {
		super(itemView);
		if (deleteOnLongClick)
			clickable.setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(v.getContext());
		builder.setMessage("Are you sure you want to remove the recipe '" + title.getText() + "' from your favorites?")
				.setPositiveButton(R.string.remove_favorite, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// id is the value stored by the most recent bindRecipe call, so it names
						// whichever recipe this reused row currently shows.
						Preferences.setFavorite(v.getContext(), id, false);
						DataManager.getInstance().updateFavorites();
						DataManager.getInstance().getPersonalAdapter().updateContent();

						builder.dismiss();
					}
				})
				.setNegativeButton(R.string.clear_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				})
				.show();
		// Returning true tells Android the long press was consumed, so it is not treated further.
		return true;
	}
}
