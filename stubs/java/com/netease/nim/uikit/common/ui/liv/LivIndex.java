// Stand-in for the NetEase IM UIKit: ties a LetterIndexView to a list, jumping to the group of the letter touched.
package com.netease.nim.uikit.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

public class LivIndex {

    private final ListView lvList;

    private final LetterIndexView livIndex;

    private final TextView lblLetterHit;

    private final ImageView imgBackLetter;

    // Group id -> row of the group's first row; owned and kept up to date by the adapter.
    private final Map<String, Integer> indexes;

    public LivIndex(ListView list, LetterIndexView liv, TextView letterHit, ImageView backLetter, Map<String, Integer> indexes) {
        this.lvList = list;
        this.livIndex = liv;
        this.lblLetterHit = letterHit;
        this.imgBackLetter = backLetter;
        this.indexes = indexes;
        this.livIndex.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                showHit(letter);
                Integer index = indexes.get(letter);
                if (index != null) {
                    lvList.setSelection(index + lvList.getHeaderViewsCount());
                }
            }

            @Override
            public void onCancel() {
                hideHit();
            }
        });
    }

    public void show() {
        livIndex.setVisibility(View.VISIBLE);
    }

    private void showHit(String letter) {
        if (lblLetterHit != null) {
            lblLetterHit.setText(letter);
            lblLetterHit.setVisibility(View.VISIBLE);
        }
        if (imgBackLetter != null) {
            imgBackLetter.setVisibility(View.VISIBLE);
        }
    }

    private void hideHit() {
        if (lblLetterHit != null) {
            lblLetterHit.setVisibility(View.INVISIBLE);
        }
        if (imgBackLetter != null) {
            imgBackLetter.setVisibility(View.INVISIBLE);
        }
    }
}
