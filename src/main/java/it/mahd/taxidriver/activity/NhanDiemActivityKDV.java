package it.mahd.taxidriver.activity;

/**
 * Target of the dispatch-offer notification (KDV): does what NhanDiemActivity does.
 */
public class NhanDiemActivityKDV extends NhanDiemActivity {
}
