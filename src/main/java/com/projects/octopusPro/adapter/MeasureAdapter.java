/*
 * Lists measures with their site name and total weight score. Each row gets a colored circle for
 * its score band and a striped background by position.
 */
package com.projects.octopusPro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.R;
import com.projects.octopusPro.base.Measures;

import java.util.List;

public class MeasureAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<Measures> listMeasures;
    String [] colorList={"#aeaeae","#008000","#FFFF00","#FFA500","#FF0000"};


    public MeasureAdapter(List<Measures> list,Context context ) {

       this.context=context;
       layoutInflater=LayoutInflater.from(context);
        listMeasures=list;
    }

    @Override
    public int getCount() {
        return listMeasures.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View row=layoutInflater.inflate(R.layout.input_measure,null);
        ImageView imGrade=(ImageView)row.findViewById(R.id.gardeimg);
        TextView gradeTv=(TextView)row.findViewById(R.id.grade);
        TextView nameTv=(TextView)row.findViewById(R.id.name);
        nameTv.setText(listMeasures.get(position).nameSite);
        gradeTv.setText(String.valueOf(listMeasures.get(position).totalWeightScore));
        // Bands: 70 or less is red, above 70 up to 80 is yellow, and above 80 is green. For
        // example, 70 is red, 75 yellow, 80 yellow and 81 green.
        if(listMeasures.get(position).totalWeightScore<=70)
            imGrade.setImageResource(R.drawable.circle_red);
        else if(listMeasures.get(position).totalWeightScore>70&&listMeasures.get(position).totalWeightScore<=80 )
            imGrade.setImageResource(R.drawable.circle_yellow);
        else
            imGrade.setImageResource(R.drawable.circle_green);

        // Even positions get light gray and odd ones white, so the first row is gray.
        if(position%2==0)
            row.setBackgroundColor(Color.LTGRAY);
        else row.setBackgroundColor(Color.WHITE);
        return row;
    }
}
