/*
 * Menu screen with a title bar and three entries: onViewCreated wires the back button and the
 * three entries to this fragment, and onClick maps each view id to one action. Each entry starts
 * its screen with no extras, so MapActivity opens with no accident selected and centres on the
 * user once located.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;

/**
 * The accident report page: reporting a new accident (AccidentUploadActivity), sending on-site
 * feedback on a reported one (AccidentDisposeActivity), and the map of the accidents this device
 * was alerted to (MapActivity).
 */
public class AccidentReportFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screens_accident_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's back button is shown and routed to onClick, which closes the whole host
        // activity rather than only this fragment.
        ImageButton ibtnBack = (ImageButton) view.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.rf_sgsb);
        view.findViewById(R.id.tv_report_upload).setOnClickListener(this);
        view.findViewById(R.id.tv_report_dispose).setOnClickListener(this);
        view.findViewById(R.id.tv_report_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_title_back:
                getActivity().finish();
                break;
            case R.id.tv_report_upload:
                startActivity(new Intent(getActivity(), AccidentUploadActivity.class));
                break;
            case R.id.tv_report_dispose:
                startActivity(new Intent(getActivity(), AccidentDisposeActivity.class));
                break;
            case R.id.tv_report_map:
                // Neither start_type nor eid is passed, so MapActivity selects no accident when it
                // starts.
                startActivity(new Intent(getActivity(), MapActivity.class));
                break;
        }
    }
}
