/*
 * Fragment that shows a raw resource file as formatted HTML in a TextView. On a fresh start the
 * resource id comes from the activity's intent, and after recreation from the saved state, which
 * onSaveInstanceState keeps current. onCreateView reads the whole file into a StringBuilder,
 * passes it through Html.fromHtml and sets the result. Its constructor creates an
 * HtmlFragmentPresenter, which registers itself and is notified on attach and detach.
 */
package cz.jalleria.mobile_id.ui.fragments.htmlfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.ui.fragments.BaseFragment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class HtmlFragment extends BaseFragment implements HtmlContract.HtmlView {

    private static final String TAG = HtmlFragment.class.getSimpleName();
    HtmlContract.HtmlPresenter presenter;

    @BindView(R.id.html_content) TextView mHtmlContentTextView;

    /**
     * Raw resource to show; 0 until onCreateView reads it.
     */
    private int contentResId = 0;

    public HtmlFragment() {
        // Required empty public constructor
        new HtmlFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);


        if (savedInstanceState == null) {
            // Only the first creation reads the intent; later the saved value is used, so it
            // survives recreation.
            contentResId = getActivity().getIntent().getIntExtra("key_integer_extra", 0);
        } else {
            contentResId = savedInstanceState.getInt("key_integer_extra", 0);
        }

        // Reads 1024 chars at a time; the total length of the file is not limited.
        char[] inputBuffer = new char[1024];
        StringBuilder htmlText = new StringBuilder();
        // The raw file is decoded as Windows-1250. Other encodings would garble non-ASCII
        // characters. The reader, and with it the resource stream, is closed after reading.
        try (Reader src = new InputStreamReader(getResources().openRawResource(contentResId), "Windows-1250")) {
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; only the count read is
            // appended each time.
            while ((bytesRead = src.read(inputBuffer, 0, inputBuffer.length)) >= 0) {
                htmlText.append(inputBuffer, 0, bytesRead);
            }
        } catch(UnsupportedEncodingException e) {
            // On a read error the exception is printed and whatever text was read so far is still
            // shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Html.fromHtml turns the markup into styled text for the TextView.
        mHtmlContentTextView.setText(Html.fromHtml(htmlText.toString()));

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the same resource is shown after recreation without the intent.
        outState.putInt("key_integer_extra", contentResId);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        presenter.onAttached();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetached();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.html_fragment;
    }

    @Override
    public String getTitle(Context context) {
        // Returns null, so this screen supplies no title.
        return null;
    }

    @Override
    public void setPresenter(HtmlContract.HtmlPresenter presenter) {
        this.presenter = presenter;
    }
}
