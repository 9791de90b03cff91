/*
 * Stand-in backend: the plain reference data that get_static_data serves. Bill types follow the
 * type digit of a bill id (the second-to-last digit), numbered as the app numbers its companies.
 * The SMS rows are stand-in values for two cities (sp_city_id 1 and 2, the cities of the app's
 * bundled database): no SMS gateway is reached.
 */
package stubserver;

import static stubserver.Views.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StaticData {

    private StaticData() {
    }

    private static final String[][] BILL_TYPES = {
            {"1", "water"}, {"2", "electric"}, {"3", "gas"}, {"4", "telephone"}, {"5", "police"},
            {"6", "toll"}, {"8", "tax"}};

    static Map<String, Object> all() {
        List<Object> types = new ArrayList<>();
        for (String[] t : BILL_TYPES)
            types.add(o("type", List.of(t[0]), "company_code", List.of("0"), "sp_type", t[0], "sp_type_en_name", t[1]));
        return o("bill_type", types, "all_province_sms_data", List.of(smsRows("enable", 1), smsRows("enable", 2)),
                "sms_valid_numbers", List.of("10001", "10002", "10003", "10004"),
                "all_province_sms_data_deactive", List.of(smsRows("disable", 1), smsRows("disable", 2)));
    }

    /** One city's SMS numbers (city id, 000, type) and the text to send, for water, electricity, gas and phone bills. */
    private static Map<String, Object> smsRows(String word, int city) {
        Map<String, Object> data = o();
        for (int t = 1; t <= 4; t++)
            data.put(String.valueOf(t), o("bill_type_id", t, "sms_number", city + "000" + t, "pattern", word + " %s",
                    "required_field", List.of("شناسه قبض")));
        return o("sp_city_id", String.valueOf(city), "data", data);
    }
}
