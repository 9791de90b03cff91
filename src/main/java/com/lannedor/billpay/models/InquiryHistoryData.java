package com.lannedor.billpay.models;

/**
 * The "data" part of an inquiry-history answer (InquiryHistoryResponse). Nothing in the app reads
 * its contents yet, so it holds none.
 */
public class InquiryHistoryData {
}
