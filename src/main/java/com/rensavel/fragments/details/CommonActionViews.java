/*
 * Fills the action area of a listing's detail screen by appending rows to the view holder's
 * property list layout. Rows follow a fixed order: reviews, map, extra phones, emails, web links,
 * profile links, faxes, direct messages, offers, tablet-only save and share, appointment ads, and
 * a closing separator. Most rows get PagesHelper click listeners carrying the item, its list
 * position and where the user came from. Reviews, direct messages and offers become headers with
 * an ExpandableClickListener, and their nested content is filled right away. Phones and tablets
 * differ in labels, in which rows appear and in how the map opens.
 */
package com.rensavel.fragments.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavel.RensavelApplication;
import com.rensavel.R;
import com.rensavel.activities.MapActivity;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.Action;
import com.rensavel.entity.ActionType;
import com.rensavel.entity.Advertisement;
import com.rensavel.entity.Contact;
import com.rensavel.entity.ContactInfo;
import com.rensavel.entity.DirectMessage;
import com.rensavel.entity.Fax;
import com.rensavel.entity.RensavelEmail;
import com.rensavel.entity.Item;
import com.rensavel.entity.MobileWeb;
import com.rensavel.entity.MyOffer;
import com.rensavel.entity.ProfileLinks;
import com.rensavel.entity.PropertyList;
import com.rensavel.entity.Telephone;
import com.rensavel.entity.Web;
import com.rensavel.fragments.MapFragment;
import com.rensavel.listeners.ExpandableClickListener;
import com.rensavel.utils.PagesHelper;
import com.rensavel.utils.UIUtils;
import com.rensavel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CommonActionViews extends DetailItemsBaseView {

	public static final String TAG = CommonActionViews.class.getSimpleName();

	/**
	 * The fragment supplies resources, strings and the activity; the view holder supplies the
	 * layout that rows are added to.
	 */
	public CommonActionViews(Fragment context, DetailsFragmentBase.ViewHodler viewHolder) {
		super(context, viewHolder);
	}

	/**
	 * Reviews, direct messages, offers and the last separator are added with addView, so their
	 * place on screen follows the order of the calls below.
	 */
	public void setView(ItemDetails itemDetails) {
		final Item item = itemDetails.getItem();
		final int position = itemDetails.getPosition();
		final String cameFrom = itemDetails.getCameFrom();
		setReview(itemDetails);
		setMapActions(itemDetails);

		if (item.getItemDetails() != null) {
			Contact contact = item.getItemDetails().getContact();
			ContactInfo contactInfo = contact != null ? contact.getContactInfo() : null;
			// Contact rows need both a contact and its contact info; without either, profile links
			// are skipped too, since their block sits inside this check.
			if (contact != null && contactInfo != null) {

				final List<Telephone> telList = contactInfo.getTelephones();
				final List<Telephone> mobTelList = contactInfo.getMobileTelephone();

				// Landline numbers come first, then mobile numbers, so the removal below drops the
				// first landline if there is one, else the first mobile. Example: landlines [A, B]
				// and mobile [C] give [A, B, C], and only B and C get rows.
				List<Telephone> allPhones = new ArrayList<Telephone>();
				if (telList != null) {
					allPhones.addAll(telList);
				}
				if (mobTelList != null) {
					allPhones.addAll(mobTelList);
				}

				// remove first one (already introduced)
				if (allPhones.size() > 0) {
					allPhones.remove(0);
				}

				for (Telephone tel : allPhones) {
					// The label prefers the descriptive info text and falls back to the display
					// number, but the call listener always dials the display number.
					final String s = (tel.getTelephoneInfo() == null) ? tel.getTelephoneToDisplay() : tel.getTelephoneInfo();
					// An extra number without a value is not listed.
					if (tel.getTelephoneValue() != null) {
						setItemAccordingToDevice(R.drawable.mobile, s).setOnClickListener(
								PagesHelper.getCallButtonListener(tel.getTelephoneToDisplay(), item, position, cameFrom));
					}
				}

				List<RensavelEmail> mails = contactInfo.getEmails();
				if (mails != null) {
					for (RensavelEmail email : mails) {
						setItemAccordingToDevice(R.drawable.icon_mail, email.getEmailToDisplay()).setOnClickListener(
								PagesHelper.getEmailOnClickListener(email.getEmailValue(), item, position, cameFrom));
					}
				}

				List<MobileWeb> mobileWebList = contactInfo.getMobileWeb();
				if (mobileWebList != null) {
					for (MobileWeb web : mobileWebList) {
						setItemAccordingToDevice(R.drawable.icon_globe, web.getMobileWebToDisplay()).setOnClickListener(
								PagesHelper.getURLOnClickListener(web.getMobileWebValue(), item, position, cameFrom));
					}
				}

				List<Web> webList = contactInfo.getWebSites();
				if (webList != null) {
					for (Web websaite : contactInfo.getWebSites()) {
						setItemAccordingToDevice(R.drawable.icon_globe, websaite.getWebToDisplay()).setOnClickListener(
								PagesHelper.getURLOnClickListener(websaite.getWebValue(), item, position, cameFrom));
					}
				}

				// Profile links come from the item's PROFILE_LINKS property, not from the contact
				// info.
				if (item.getPropertyInfo(PropertyList.PropertyType.PROFILE_LINKS) != null) {
					List<ProfileLinks> links = item.getPropertyInfo(PropertyList.PropertyType.PROFILE_LINKS).getProfileLinks();
					for (ProfileLinks link : links) {
						setItemAccordingToDevice(R.drawable.icon_globe, link.getLabel()).setOnClickListener(
								PagesHelper.getURLOnClickListener(link.getValue(), item, position, cameFrom));
					}
				}

				List<Fax> faxes = contactInfo.getFaxes();
				if (faxes != null) {
					for (Fax fax : contactInfo.getFaxes()) {
						// Fax rows are for reading only: a null listener attaches no click action.
						setItemAccordingToDevice(R.drawable.fax, fax.getFaxToDisplay()).setOnClickListener(null);
					}
				}
			}
		}

		// These run even without contact info, since they read item properties and actions.
		setDirectmessage(item);
		setOffer(item);

		// The save-to-contact and share rows are added only on tablets.
		if (context.getResources().getBoolean(R.bool.isTablet)) {
			addSaveToContactAndShare(itemDetails);
		}

		setAdvertismentItems(itemDetails);

		LayoutInflater layoutInflater = LayoutInflater.from(context.getActivity());

		// A final separator closes the list after all rows.
		View separatorLayout = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
		viewHolder.propertyListLayout.addView(separatorLayout);
	}

	/**
	 * Adds one expandable offer section per enabled showOfferLink action; if several such actions
	 * exist, each section repeats the whole MYOFFERS list.
	 */
	private void setOffer(final Item item) {
		LayoutInflater layoutInflater = LayoutInflater.from(context.getActivity());
		if (item != null && item.getItemInfo() != null && item.getItemInfo().getActions() != null) {
			for (Action a : item.getItemInfo().getActions()) {
				if (a.getActionType() == ActionType.showOfferLink && a.isEnabled()) {
					View separatorLayout = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
					viewHolder.propertyListLayout.addView(separatorLayout);
					View view2expand = layoutInflater.inflate(R.layout.yd_property_item_rating, viewHolder.propertyListLayout,
							false);
					// A count above 1 selects the plural label, otherwise the singular; the title
					// then gets a leading space.
					String offerTxt = view2expand.getContext().getString(
							(a.getCount() > 1) ? R.string.company_offers : R.string.company_offer);
					String offerTitle = new StringBuilder().append(" ").append(offerTxt).toString();
					((TextView) view2expand.findViewById(R.id.YDPropertyNameRating)).setText(offerTitle);
					((ImageView) view2expand.findViewById(R.id.YDPropertyImageRating)).setImageResource(R.drawable.speaker);
					view2expand.setOnClickListener(new ExpandableClickListener(view2expand, item));
					view2expand.setId(666);

					// Every offer row is built now, inside the header's nested container, before
					// the header is ever tapped.
					final ViewGroup nestedLayout = (ViewGroup) view2expand.findViewById(android.R.id.content);
					PropertyList propL = item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS);
					if (propL != null) {
						for (MyOffer offer : propL.getMyOffers()) {
							View v = layoutInflater.inflate(R.layout.offer_detail, nestedLayout, false);

							((TextView) v.findViewById(R.id.offer_title)).setText(offer.getTitle());
							// The long description replaces the short one whenever it is non-null.
							String desc = offer.getDescription();
							if (offer.getLongDescription() != null) {
								desc = offer.getLongDescription();
							}
							((TextView) v.findViewById(R.id.offer_description)).setText(desc);

							final ImageView image = (ImageView) v.findViewById(R.id.offer_image);
							// The image is shown only for a non-empty enclosure URL and is set to
							// GONE if loading fails, so a broken image takes no space.
							if (offer.getEnclosure() != null && offer.getEnclosure().getUrl() != null
									&& !offer.getEnclosure().getUrl().isEmpty()) {
								image.setVisibility(View.VISIBLE);
								final RensavelApplication app = (RensavelApplication) context.getActivity().getApplication();
								final ImageLoader loader = app.getImageLoader();
								loader.displayImage(offer.getEnclosure().getUrl(), image, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										image.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}

								});
							} else {
								image.setVisibility(View.GONE);
							}

							// A link appears only for a non-null link whose type equals extLink,
							// ignoring case; the browser target is the link's q query parameter,
							// not the link itself.
							if (offer.getExternalLink() != null && offer.getExternalLinkType().equalsIgnoreCase("extLink")) {
								final String url = Uri.parse(offer.getExternalLink()).getQueryParameter("q");
								TextView externalLink = ((TextView) v.findViewById(R.id.offer_link));
								externalLink.setVisibility(View.VISIBLE);
								externalLink.setText(new StringBuilder().append(offer.getExternalLinkDescription()).append(">>")
										.toString());
								((View) externalLink.getParent()).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										if (PagesHelper.isIntentAvailable(browserIntent, v.getContext())) {
											v.getContext().startActivity(browserIntent);
										}
									}
								});
							}

							nestedLayout.addView(v);

							// Each offer is followed by its own separator, the last one included.
							View sep = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
							nestedLayout.addView(sep);

						}
					}
					viewHolder.propertyListLayout.addView(view2expand);
				}
			}
		}
	}

	/**
	 * Builds the direct-message section only when the item has a DIRECTMESSAGE property.
	 */
	private void setDirectmessage(final Item item) {
		// set directmessage
		PropertyList propL = item.getPropertyInfo(PropertyList.PropertyType.DIRECTMESSAGE);
		if (propL != null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context.getActivity());

			View separatorLayout = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
			viewHolder.propertyListLayout.addView(separatorLayout);

			View view2expand = layoutInflater.inflate(R.layout.yd_property_item_rating, viewHolder.propertyListLayout, false);

			((TextView) view2expand.findViewById(R.id.YDPropertyNameRating)).setText(view2expand
					.getContext().getString(R.string.company_direct_message));
			((ImageView) view2expand.findViewById(R.id.YDPropertyImageRating)).setImageResource(R.drawable.bubble);

			view2expand.setOnClickListener(new ExpandableClickListener(view2expand, item));
			view2expand.setId(999);

			final ViewGroup nestedLayout = (ViewGroup) view2expand.findViewById(android.R.id.content);
			// Layout change listeners exist from Honeycomb on; the visibility event is sent on
			// every layout pass of the nested container, not only the first.
			if (Utils.getCurrentAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				nestedLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						AnalyticsFacade.sendDirectMessageVisible(nestedLayout.getContext(), item.getUid());
					}
				});
			}
			if (propL != null) {
				for (DirectMessage dm : propL.getDirectMessages()) {
					View v = layoutInflater.inflate(R.layout.direct_message_detail, nestedLayout, false);
					((TextView) v.findViewById(R.id.dm_date)).setText(Utils.formatDate(dm.getValidityDate()));
					((TextView) v.findViewById(R.id.dm_title)).setText(dm.getTitle());
					((TextView) v.findViewById(R.id.dm_description)).setText(dm.getDescription());
					final ImageView image = (ImageView) v.findViewById(R.id.dm_image);
					// An image needs a non-empty URL and a non-null URL type; otherwise it is
					// hidden.
					if (dm.getUrl() != null && !dm.getUrl().isEmpty() && dm.getUrlType() != null) {
						image.setVisibility(View.VISIBLE);
						RensavelApplication app = (RensavelApplication) context.getActivity().getApplication();
						ImageLoader loader = app.getImageLoader();
						loader.displayImage(dm.getUrl(), image);
					} else {
						image.setVisibility(View.GONE);
					}

					// Unlike offers, this link opens as given, with no q parameter read; the click
					// is counted only when some activity can handle the intent.
					if (dm.getExternalLink() != null && dm.getExternalLinkType().equalsIgnoreCase("extLink")) {
						final String url = dm.getExternalLink();
						TextView externalLink = ((TextView) v.findViewById(R.id.dm_link));
						externalLink.setVisibility(View.VISIBLE);
						externalLink.setText("Mehr dazu >>");
						((View) externalLink.getParent()).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								if (PagesHelper.isIntentAvailable(browserIntent, v.getContext())) {
									AnalyticsFacade.sendDirectMessageClickedLink(nestedLayout.getContext(), item.getUid());
									v.getContext().startActivity(browserIntent);
								}
							}
						});
					}
					nestedLayout.addView(v);

					View sep = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
					nestedLayout.addView(sep);

				}
			}
			viewHolder.propertyListLayout.addView(view2expand);
		}
	}

	/**
	 * Share needs the activity, while add-to-contact uses the list position.
	 */
	private void addSaveToContactAndShare(final ItemDetails itemDetails) {
		final Item item = itemDetails.getItem();
		final int position = itemDetails.getPosition();
		setItemAccordingToDevice(R.drawable.add_to_contact, context.getString(R.string.save_new_contact)).setOnClickListener(
				PagesHelper.getAddToContactsOnClickListener(item, position));
		setItemAccordingToDevice(R.drawable.share, context.getString(R.string.share)).setOnClickListener(
				PagesHelper.getShareOnClickListener(item, context.getActivity()));
	}

	/**
	 * A missing ADV property ends the method with no rows.
	 */
	private void setAdvertismentItems(final ItemDetails itemDetails) {
		Item item = itemDetails.getItem();
		final int position = itemDetails.getPosition();
		final String cameFrom = itemDetails.getCameFrom();
		if (item != null) {
			PropertyList propertyInfo = item.getPropertyInfo(PropertyList.PropertyType.ADV);
			if (propertyInfo == null) {
				return;
			}
			for (Advertisement ad : propertyInfo.getAdvertisements()) {
				// Only ads whose type contains APPOINTM and that carry a link get a row, which
				// opens the link's q parameter; every other ad is only logged.
				if (ad.getAdType().contains("APPOINTM") && ad.getLink() != null) {
					final String urlParameter = Uri.parse(ad.getLink()).getQueryParameter("q");
					setItemAccordingToDevice(R.drawable.icon_globe, context.getResources().getString(R.string.appointment))
							.setOnClickListener(
									PagesHelper.getURLOnClickListener(urlParameter, item, position, cameFrom));
				} else {
					Log.w(TAG, "Layout not specified for Advertisment: " + ad.getAdType());
				}
			}
		}
	}

	private void setMapActions(final ItemDetails itemDetails) {
		final Item item = itemDetails.getItem();
		final int position = itemDetails.getPosition();
		final String cameFrom = itemDetails.getCameFrom();
		if (item.getItemDetails() != null) {
			// Both coordinates must be non-zero, so a place lying exactly on the equator or the
			// prime meridian gets no map row.
			if (item.getItemDetails().getLatitude() != 0 && item.getItemDetails().getLongitude() != 0) {
				String label = context.getString(R.string.map_and_directions);
				if (context.getResources().getBoolean(R.bool.isTablet)) {
					label = context.getString(R.string.get_directions);
				}
				setItemAccordingToDevice(R.drawable.icon_mapnroute, label).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsFacade.sendMap(context.getActivity(), item.getUid());
						// Phones open MapActivity. Tablets reuse the MapFragment found by tag,
						// centre it on the user and request directions to the item; without that
						// fragment the tap only sends the analytics event.
						if (!context.getResources().getBoolean(R.bool.isTablet)) {
							MapActivity.startMapActivity(context.getActivity(), position, cameFrom, item);
						} else {
							FragmentManager supportFragmentManager = context.getActivity().getSupportFragmentManager();
							MapFragment mapFragment = (MapFragment) supportFragmentManager.findFragmentByTag(MapFragment.TAG);
							if (mapFragment != null) {
								mapFragment.moveMapToUserLocation();
								MapFragment.TitleHolder to = new MapFragment.TitleHolder(item, null);
								mapFragment.directions(-1, to.getPositionString(), to.getPosition());
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The expandable reviews header needs a positive total and a non-null review list. The rate
	 * row ignores both and is added whenever rating is not deactivated, even with zero reviews.
	 */
	private void setReview(final ItemDetails itemDetails) {
		final Item item = itemDetails.getItem();
		final PropertyList review = item.getPropertyInfo(PropertyList.PropertyType.REVIEW);
		if (review == null || review.getRatingAndReview() == null) {
			return;
		}
		int count = review.getRatingAndReview().getTotalReviews();
		if (count > 0 && review.getRatingAndReview().getReviews() != null) {
			View reviewActionButtonView = setRatingActionViewButton(review);
			View.OnClickListener listener = new ExpandableClickListener(reviewActionButtonView, item);
			reviewActionButtonView.setOnClickListener(listener);

			final ViewGroup nestedLayout = (ViewGroup) reviewActionButtonView.findViewById(android.R.id.content);
			// The reviews-visible event is sent on every layout pass of the nested container, and
			// only from Honeycomb on.
			if (Utils.getCurrentAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				nestedLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						AnalyticsFacade.sendReviewsVisible(nestedLayout.getContext(), item.getUid());
					}
				});
			}
			new ReviewsAndRatingView(context).buildReviewContent(nestedLayout, review);
		}
		if (review.getRatingAndReview().getRatingDeactivated() == null) {
			final int position = itemDetails.getPosition();
			final String cameFrom = itemDetails.getCameFrom();
			final int rateImg = R.drawable.rating;
			setItem(rateImg, context.getString(R.string.rate_it)).setOnClickListener(
					PagesHelper.getRateURLOnClickListener(review.getRatingAndReview().getMobileRatingUrl(), item, position,
							cameFrom));
		}
	}

	/**
	 * Appends a separator and the reviews header, then returns the header so the caller can attach
	 * its listener and nested content.
	 */
	private View setRatingActionViewButton(PropertyList review) {
		LayoutInflater layoutInflater = LayoutInflater.from(context.getActivity());

		View separatorLayout = layoutInflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false);
		viewHolder.propertyListLayout.addView(separatorLayout);

		View ratingView = layoutInflater.inflate(R.layout.yd_property_item_rating, viewHolder.propertyListLayout, false);

		int count = review.getRatingAndReview().getTotalReviews();
		// The count is passed as text: a total of 12 passes the string 12 into the format.
		String name = String.format(context.getString(R.string.reviews_and_rating), String.valueOf(count));

		((TextView) ratingView.findViewById(R.id.YDPropertyNameRating)).setText(name);
		ImageView imageView = (ImageView) ratingView.findViewById(R.id.YDPropertyImageRating);

		// The star image depends only on the average rating.
		int imageId = UIUtils.getRatingStarImageIDForRating(review.getRatingAndReview().getAverageRating());
		imageView.setImageResource(imageId);

		int recCount = review.getRatingAndReview().getTotalRecommendation();
		// The recommendation block is made visible only when at least one recommendation exists;
		// its text combines the average recommendation with the count.
		if (recCount > 0) {
			String recommendationText = String.format(context.getString(R.string.recommendationrate_detail),
					review.getRatingAndReview().getAvgRecommendation(), recCount);
			((TextView) ratingView.findViewById(R.id.YDPropertyNameRecommendation)).setText(recommendationText);
			ImageView recommendationImage = (ImageView) ratingView.findViewById(R.id.YDPropertyImageRecommendation);
			recommendationImage.setImageResource(R.drawable.recommendation);
			((RelativeLayout) ratingView.findViewById(R.id.YDPropertyRecommendation)).setVisibility(View.VISIBLE);
		}

		viewHolder.propertyListLayout.addView(ratingView);
		return ratingView;
	}

}
