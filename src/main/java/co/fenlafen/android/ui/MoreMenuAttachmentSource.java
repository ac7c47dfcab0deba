/*
 * Builds a bottom-sheet menu of attachment sources from a list the caller gives, turning each
 * option into a labelled icon row. The nested enum can also derive such a list from the attachment
 * types that are allowed. newInstance sets the listener and the option list before buildMenu runs.
 * The URL and promotion rows are dropped at build time when OpManager does not allow the matching
 * operation.
 */
package co.fenlafen.android.ui;

import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreMenuAttachmentSource extends BottomMenuFragment<MoreMenuAttachmentSource.AttachmentSourceOptions>
{
    /**
     * Options in display order; null gives an empty menu.
     */
    private List<AttachmentSourceOptions> mOptions;

    public enum AttachmentSourceOptions
    {
        TAKE_PHOTO, PHOTO_LIBRARY, VIDEO_LIBRARY, AUDIO_LIBRARY, FILES, URL_LINK,
        PRODUCT, PROMOTION;

        /**
         * Returns null for a null or empty input, and an empty array when every entry is null.
         * Returns all options as soon as any type other than IMAGE, GIF, VIDEO, AUDIO or PDF
         * appears. Otherwise the set merges the sources of each type, so IMAGE plus VIDEO gives
         * PHOTO_LIBRARY, TAKE_PHOTO, URL_LINK and VIDEO_LIBRARY once each, in no fixed order.
         */
        public static AttachmentSourceOptions[] filter(@Nullable Attachments.Attachment.AttachmentType... attachmentTypeFilter)
        {
            if (attachmentTypeFilter == null || attachmentTypeFilter.length == 0)
            {
                return null;
            }

            Set<AttachmentSourceOptions> optionFilters = new HashSet<>();

            for (Attachments.Attachment.AttachmentType type : attachmentTypeFilter)
            {
                if (type == null)
                {
                    continue;
                }

                switch (type)
                {
                    case IMAGE:
                    case GIF:
                    {
                        optionFilters.add(PHOTO_LIBRARY);
                        optionFilters.add(TAKE_PHOTO);
                        optionFilters.add(URL_LINK);
                        break;
                    }

                    case VIDEO:
                    {
                        optionFilters.add(VIDEO_LIBRARY);
                        optionFilters.add(URL_LINK);
                        break;
                    }

                    case AUDIO:
                    {
                        optionFilters.add(AUDIO_LIBRARY);
                        break;
                    }

                    case PDF:
                    {
                        optionFilters.add(FILES);
                        break;
                    }

                    default:
                    {
                        return values();
                    }
                }
            }

            return optionFilters.toArray(new AttachmentSourceOptions[0]);
        }
    }

    /**
     * Assigns the given list itself to the instance rather than a copy.
     */
    public static MoreMenuAttachmentSource newInstance(SheetDialogFragment.OnOptionSelectedListener<AttachmentSourceOptions> listener, List<AttachmentSourceOptions> options)
    {
        MoreMenuAttachmentSource fragment = new MoreMenuAttachmentSource();
        fragment.setOptionListener(listener);
        fragment.mOptions = options;
        return fragment;
    }

    @Override
    public void buildMenu(LinearLayout menuItemContainer)
    {
        if (mOptions == null)
        {
            return;
        }

        // Rows appear in list order, and a repeated option yields a repeated row.
        for (AttachmentSourceOptions option : mOptions)
        {
            BottomSheetOption menuOption;
            switch (option)
            {
                case TAKE_PHOTO:
                {
                    menuOption = new BottomSheetOption(R.string.option_take_picture, GoogleMaterial.Icon.gmd_photo_camera.name());
                    break;
                }

                case PHOTO_LIBRARY:
                {
                    menuOption = new BottomSheetOption(R.string.option_photo_library, GoogleMaterial.Icon.gmd_photo_library.name());
                    break;
                }

                case VIDEO_LIBRARY:
                {
                    menuOption = new BottomSheetOption(R.string.option_video_library, GoogleMaterial.Icon.gmd_video_library.name());
                    break;
                }

                case AUDIO_LIBRARY:
                {
                    menuOption = new BottomSheetOption(R.string.option_audio_library, GoogleMaterial.Icon.gmd_audiotrack.name());
                    break;
                }

                case FILES:
                {
                    menuOption = new BottomSheetOption(R.string.option_files, GoogleMaterial.Icon.gmd_description.name());
                    break;
                }

                case URL_LINK:
                {
                    // Attaching by URL is offered only when that operation is allowed.
                    if (!OpManager.isAllowed(Op.CAN_ATTACH_BY_URL))
                    {
                        continue;
                    }

                    menuOption = new BottomSheetOption(R.string.option_url, GoogleMaterial.Icon.gmd_insert_link.name());
                    break;
                }

                case PRODUCT:
                {
                    menuOption = new BottomSheetOption(R.string.option_products, GoogleMaterial.Icon.gmd_store.name());
                    break;
                }

                case PROMOTION:
                {
                    // PROMOTION is gated by the product-attachment permission, while PRODUCT
                    // itself is not gated.
                    if (!OpManager.isAllowed(Op.CAN_ATTACH_PRODUCT))
                    {
                        continue;
                    }

                    menuOption = new BottomSheetOption(R.string.option_promotion, GoogleMaterial.Icon.gmd_local_offer.name());
                    break;
                }

                // Matches none of the current constants, but the continue keeps menuOption
                // definitely assigned before it is used.
                default:
                {
                    continue;
                }
            }

            // Passes the option along with its row to the base class.
            addMenuItem(menuItemContainer, menuOption, option);
        }
    }
}
