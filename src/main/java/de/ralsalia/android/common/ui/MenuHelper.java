package de.ralsalia.android.common.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.function.Consumer;

/**
 * Helper class with which you are able to go through the menu.
 *
 */
public class MenuHelper {

	// the root menu to crawl for
	private final Menu root;

	/**
	 * Creates a menu helper for a root menu.
	 * 
	 * @param rootMenu
	 *            The root menu.
	 */
	public MenuHelper(Menu rootMenu) {
		Assert.notNull(rootMenu, "menu cannot be null");
		this.root = rootMenu;
	}

	/**
	 * Crawls the menu in preorder and calls the consumer on each menu item.
	 * 
	 * @param menuConsumer
	 *            The handler that is called with each menu item.
	 */
	public void crawlMenuItems(Consumer<MenuItem> menuConsumer) {
		crawlMenuItems(root, menuConsumer);
	}

	/**
	 * Finds a menu item with the given id. The root menu is crawled.
	 * 
	 * @param id
	 *            The menu item id.
	 * @return The found menu item or <code>null</code> when the id is not known.
	 */
	public MenuItem findMenuItem(int id) {
		return findMenuItem(root, id);
	}

	// iterate through menu in preorder with recursion
	private void crawlMenuItems(Menu menu, Consumer<MenuItem> menuConsumer) {
		// Checked on every recursion level, so a null consumer fails before any item is visited.
		Assert.notNull(menu, "menu cannot be null");
		Assert.notNull(menuConsumer, "consumer cannot be null");
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			// Preorder: the consumer sees an item before any items of its submenu.
			menuConsumer.accept(item);
			// if item is sub-menu, call itself recursively
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				crawlMenuItems(submenu, menuConsumer);
			}
		}
	}

	// find item with preorder in recursion
	private MenuItem findMenuItem(Menu menu, int id) {
		Assert.notNull(menu, "menu cannot be null");
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			// With duplicate ids, the first match in preorder is returned, and items in a parent
			// menu before an item's submenu entries.
			if (item.getItemId() == id) {
				return item;
			} else {
				// search submenu recursive
				SubMenu subMenu = item.getSubMenu();
				if (subMenu != null) {
					MenuItem result = findMenuItem(subMenu, id);
					if (result != null) {
						return result;
					}
				}
			}
		}
		// Reached when neither this menu nor any submenu holds the id.
		return null;
	}

}
