/*
 * Headers are interleaved by position: setSections gives each section a position in this adapter,
 * and every other position is mapped back to the wrapped adapter by subtracting the headers at or
 * before it. View types are shifted by one so that type 0 marks headers. Holder creation and
 * binding are handed to the wrapped adapter with the position and type mapped back.
 */
package it.mahd.taxidriver.history;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and puts a header row (sectionLayout, title in sectionTextId) before the rows
 * where each section starts. Positions of the wrapped adapter are shifted by the headers before
 * them; any change the wrapped adapter reports redraws the whole list.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionLayout;
    private final int sectionTextId;
    private final RecyclerView.Adapter baseAdapter;
    /** Sections keyed by their position in this adapter. */
    private final SparseArray<Section> sections = new SparseArray<>();

    /**
     * firstPosition is the wrapped adapter's row that the header comes before; sectionedPosition
     * is filled in by setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textId) {
            super(view);
            title = (TextView) view.findViewById(textId);
        }
    }

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionLayout, int sectionTextId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionLayout = sectionLayout;
        this.sectionTextId = sectionTextId;
        this.baseAdapter = baseAdapter;
        // Base positions do not match this adapter's positions, so every change becomes a full
        // refresh instead of translated ranges. Sections are not recomputed here, so call
        // setSections again if rows move across section starts.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the sections. Each one's firstPosition is a position in the wrapped adapter; they
     * come in the order of those positions.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        for (int i = 0; i < newSections.length; i++) {
            // The i-th header is pushed down by the i headers before it: firstPositions 0 and 3
            // give sectionedPositions 0 and 4, with base rows 0 to 2 sitting at 1 to 3.
            newSections[i].sectionedPosition = newSections[i].firstPosition + i;
            sections.append(newSections[i].sectionedPosition, newSections[i]);
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        // Counts the headers at or before the position, relying on valueAt walking keys in
        // ascending order: position 5 with headers at 0 and 4 gives an offset of 2, so base row 3.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Base types are shifted by one to leave 0 for headers, so the wrapped adapter must not
        // use -1 as a type.
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, sectionTextId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header positions always have SECTION_TYPE, for which onCreateViewHolder builds a
        // SectionViewHolder, so the cast below matches.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }
}
