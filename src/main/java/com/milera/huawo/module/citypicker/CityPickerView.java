/*
 * The presenter uses these methods to read the level's path, show its nodes, open a deeper level,
 * return a pick or go back.
 */
package com.milera.huawo.module.citypicker;

import com.milera.app.BaseView;
import com.milera.huawo.data.CityManager;

import java.util.ArrayList;
import java.util.List;

public interface CityPickerView extends BaseView {

    boolean dispatchBack();

    void finishWithSelect(String name);

    ArrayList<Integer> getCityIndexs();

    void startSubCity(ArrayList<Integer> indexs);

    void showCities(List<CityManager.Node> subNotes);

}
