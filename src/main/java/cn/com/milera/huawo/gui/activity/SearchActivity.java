/*
 * User search screen. The search button or the keyboard search action sends a non-empty query to
 * the presenter, which answers with setSearchedUsers. Results show as rows in a RecyclerView,
 * optionally followed by one row with a contact-import button. That button runs getContactList,
 * which reads the device contacts on a background thread and hands the collected list to
 * presenter.importContactList. User rows forward taps and follow or unfollow requests to the
 * presenter. The presenter switches the import row on or off and asks for a refresh.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Contact;
import cn.com.milera.huawo.model.ContactList;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.SearchPresenter;
import cn.com.milera.huawo.presenter.impl.SearchPresenterImpl;
import cn.com.milera.huawo.tools.HandleErrorAsyncTask;
import cn.com.milera.huawo.viewmodel.SearchView;

import com.ixtenor.acommon.lang.CommonLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchActivity extends ActivityBase implements SearchView {

	private static final String TAG = "SearchActivity";

	/**
	 * The adapter reads currentSearchedUsers and isShowContactImportButton directly, so any change
	 * to either must be followed by notifyDataSetChanged.
	 */
	RecyclerView.Adapter adapter;
	RecyclerView recyclerView;
	View searchButton;
	AutoCompleteTextView searchText;
	SearchPresenter presenter;
	/**
	 * The same list object is kept and only its contents are replaced, so the adapter always reads
	 * this one list.
	 */
	ArrayList<User> currentSearchedUsers;
	/**
	 * True at start, so before any search the list holds only the import row.
	 */
	boolean isShowContactImportButton = true;

	@Override
	public int getMyContentViewResourceId() {
		return R.layout.activity_search;
	}

	@Override
	public void initializeView(Bundle savedInstance) {
		setTitle(getString(R.string.search_person));
		currentSearchedUsers = new ArrayList<>();
		searchButton = findViewById(R.id.search);
		searchText = (AutoCompleteTextView) findViewById(R.id.search_text_input);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchText.getText().length() > 0) {
					presenter.search(searchText.getText().toString());
				}
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean flg = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchText.getText().length() > 0) {
						presenter.search(searchText.getText().toString());
					}
					// The search action is consumed even when the text is empty, so the keyboard
					// does not fall back to its default handling.
					flg = true;
				}
				return flg;
			}
		});
		// The adapter is created before the presenter, so presenter callbacks that notify the
		// adapter find it set.
		setRecyclerView();
		resumePresenter();
	}

	@Override
	protected PresenterBase getPresenter() {
		return presenter;
	}

	@Override
	protected void resumePresenter() {
		if (presenter == null) {
			presenter = new SearchPresenterImpl((DataManager) getApplicationContext(), this);
		}
	}

	@Override
	public void setSearchedUsers(ArrayList<User> searchedUsers) {
		// The old results are cleared, then the new ones copied in. An empty list leaves only the
		// import row, if it is showing.
		currentSearchedUsers.clear();
		currentSearchedUsers.addAll(searchedUsers);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void getContactList() {
		// contactList is created in onPreExecuteHandleException, which runs before the background
		// step fills it.
		HandleErrorAsyncTask<Void, Void, Void> handleErrorAsyncTask = new HandleErrorAsyncTask<Void, Void, Void>() {
			ContactList contactList;

			@Override
			protected Void doInBackgroundHandleException(Void... voids) {
				String id;
				String name;
				String phoneNo;
				ContentResolver cr = getContentResolver();
				// Every contact is read first. A second query runs only for contacts that have a
				// phone number.
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						// The flag column is read as a string and parsed, and only a positive
						// value leads to the phone query.
						if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							// Phone rows are matched by CONTACT_ID. One Contact is built per
							// number, so a person with two numbers gives two entries with the same
							// name, each using its number as id.
							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
							while (pCur.moveToNext()) {
								phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Contact contact = new Contact();
								contact.setId(phoneNo);
								contact.setUserName(name);
								contact.setPhones(new ArrayList<String>());
								contact.getPhones().add(phoneNo);
								contactList.getContacts().add(contact);
							}
							// Each phone cursor is closed before moving to the next contact.
							pCur.close();
						}
					}
				}
				cur.close();
				return null;
			}

			@Override
			protected void onPreExecuteHandleException() {
				contactList = new ContactList();
				contactList.setContacts(new ArrayList<Contact>());
				showProgress();
				showToastMessage("导入中……");
			}

			@Override
			protected void onPostExecuteHandleException(Void aVoid) {
				// Runs after the background step with the filled list, and the presenter handles
				// it from here.
				presenter.importContactList(contactList);
			}
		};
		handleErrorAsyncTask.execute();
	}

	@Override
	public void showImportButton() {
		// Showing the import row adds one row at the end of the list.
		isShowContactImportButton = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void hideImportButton() {
		// Hiding it removes that last row, so the count equals the number of users.
		isShowContactImportButton = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void navigateToUserProfile() {
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent);
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * A LinearLayoutManager gives a single scrolling column of rows.
	 */
	void setRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RecyclerAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			// View type 0 is a user row, and any other type is the import row.
			if (viewType == 0) {
				View v = View.inflate(SearchActivity.this, R.layout.list_item_recommended_user, null);
				holder = new RecommendUserHolder(v);
			} else {
				View v = View.inflate(SearchActivity.this, R.layout.list_item_import_contact_list, null);
				holder = new ImportButtonHolder(v);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The import row has nothing to bind, so only user rows get data.
			if (getItemViewType(position) == 0) {
				((RecommendUserHolder) holder).setData(currentSearchedUsers.get(position));
			}
		}

		// the import button is the extra last row after the users
		@Override
		public int getItemViewType(int position) {
			// With 3 users and the button showing, positions 0 to 2 are users and position 3 is
			// type 1.
			if (isShowContactImportButton && position >= currentSearchedUsers.size()) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getItemCount() {
			// Three users give 4 rows while the button shows and 3 while it is hidden.
			return isShowContactImportButton ? currentSearchedUsers.size() + 1 : currentSearchedUsers.size();
		}
	}

	private class ImportButtonHolder extends RecyclerView.ViewHolder {
		public View importButtonView;
		public View importButton;

		/**
		 * A click starts the contact import through getContactList.
		 */
		public ImportButtonHolder(View itemView) {
			super(itemView);

			importButtonView = itemView;
			importButton = itemView.findViewById(R.id.button);

			importButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getContactList();
				}
			});
		}
	}

	private class RecommendUserHolder extends RecyclerView.ViewHolder {
		public ImageView avatar;
		public TextView name;
		public View buttonFollowed;
		public View buttonFollow;

		public RecommendUserHolder(View itemView) {
			super(itemView);
			avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
			name = (TextView) itemView.findViewById(R.id.username);
			buttonFollow = itemView.findViewById(R.id.button_follow);
			buttonFollowed = itemView.findViewById(R.id.button_followed);
		}

		/**
		 * Holders are recycled, so each call rebinds the image, the name, the button states and
		 * all four listeners for the current user.
		 */
		public void setData(Object o) {
			final User user = (User) o;
			// The avatar is a square one fifth of the window width, for example 216 by 216 when
			// the width is 1080, center-cropped to fill it.
			Picasso.with(SearchActivity.this).load(user.getAvatar()).resize(getWindowWidth() / 5, getWindowWidth() / 5).placeholder(R.drawable.avatar_placeholder).centerCrop().into(avatar);
			name.setText(user.getUsername());

			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					presenter.clickOnUser(user);
				}
			});
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					presenter.clickOnUser(user);
				}
			});

			// Exactly one of the two follow buttons is visible. INVISIBLE keeps the hidden one's
			// space so the row layout stays fixed.
			if (user.isFollowing()) {
				buttonFollowed.setVisibility(View.VISIBLE);
				buttonFollow.setVisibility(View.INVISIBLE);
			} else {
				buttonFollowed.setVisibility(View.INVISIBLE);
				buttonFollow.setVisibility(View.VISIBLE);
			}

			buttonFollowed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonLog.d(TAG + " click to unfollow");
					// The row does not change its own buttons. The new state shows once the
					// presenter updates the user and the list is refreshed.
					presenter.unfollowUser(user);
				}
			});
			buttonFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonLog.d(TAG + " click to follow");
					presenter.followUser(user);
				}
			});
		}
	}
}
