/*
 * Sends HTTP requests to a fiscal register (ККТ) whose address comes from the constructor argument
 * or from the stored KSA_addr setting, and turns its JSON replies into app-wide broadcasts.
 * postCheck, fetchStatus and fetchReport each build a URL with buildUrl, send it through
 * ResponseFetcher and pass any non-empty reply to handleResponse. handleResponse pulls out an
 * error code, maps it to a Russian message, and either broadcasts an ERROR intent or clears
 * hasError. fetchStatus also copies device fields from the reply into the public fields and
 * broadcasts a STATUS intent. The public fields are state shared across calls: hasError reflects
 * the last reply that was parsed, and device fields keep their old values when a reply lacks a
 * key.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс {@code RegisterClient} выполняет запросы к ККТ по HTTP.
 * <p>
 * Обработка и получение состояния ККТ
 * Печать документов
 * Получение и отображение ошибок ККТ.
 */
public class RegisterClient {
    /** Признак наличия ошибки */
    public Boolean hasError = false;
    /** Модель подключенного устройства */
    public String model = "";
    /** Общее имя устройства */
    public String deviceName = "";
    /** Серийный номер устройства */
    public String serial = "";
    /** Текущее время устройства */
    public String time = "";
    /** Уникальный идентификатор текущего чека */
    public String checkId = "";
    /** Текущее значение счётчика Z */
    public String currentZ = "";
    /** Признак готовности устройства к работе */
    public String isWorking = "";
    /** Состояние СКНО */
    public String sknoState = "";
    /** Контекст текущего приложения */
    public Context context;
    /** Адрес подключенного устройства */
    public String address;
    /** Экземпляр менеджера базы данных конфигурации */
    public NcdDatabaseHelper dbHelper;
    /** Экземпляр подключения к базе данных конфигурации */
    public SQLiteDatabase database;
    /** Результат последнего выполненного запроса */
    public String lastResponse = "";

    /**
     * Конструктор класса RegisterClient
     * @param cnt Контекст приложения
     * @param server Адрес ККТ; если пуст, берётся из настройки KSA_addr
     */
    public RegisterClient(Context cnt, String server) {
        super();
        context = cnt;
        // The helper is built from the given context, and the readable database is opened here and
        // kept in a field, so the context must be usable before the constructor runs; the open
        // database is passed to getSysvar below.
        dbHelper = new NcdDatabaseHelper(context);
        database = dbHelper.getReadableDatabase();
        // A null or empty server string makes the address come from the KSA_addr setting; any
        // other string, such as "host:port", is used exactly as given and later prefixed by
        // buildUrl.
        if (server != null && !server.equals("")) {
            address = server;
        } else {
            address = dbHelper.getSysvar("KSA_addr", database);
        }
        // Callers reading lastResponse before any postCheck call see an empty string.
        lastResponse = "";
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Функция осуществляет разбор полученного ответа от ККТ.
     * @param responseString Текст ответа ККТ
     */
    public void handleResponse(String responseString) {
        JSONObject jResponse = null;
        String errorcode = "";
        String errormess = "";

        // разбор ответа
        try {
            // If the text is not valid JSON, the exception is only printed, jResponse stays null
            // and the method returns at the next check without touching hasError, so hasError
            // keeps whatever the previous reply set.
            jResponse = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Если ответ не разобран, выходим
        if (jResponse == null) return;

        // getString throws JSONException when the key is missing, so a reply without "err" leaves
        // errorcode empty. A non-string value is returned as its JSON text, so an array under
        // "err" arrives here as a string such as "[{...}]".
        try {
            if (jResponse.getString("err") != null)
                errorcode = jResponse.getString("err");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // "e" is read after "err", so when a reply carries both keys the value under "e" wins.
        try {
            if (jResponse.getString("e") != null)
                errorcode = jResponse.getString("e");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // Для кода ошибки из массива выбираем первую ошибку
        if (errorcode.length() > 3) {
            try {
                JSONArray jArray = new JSONArray(errorcode);
                if (jArray.getJSONObject(0).getString("e") != null)
                    errorcode = jArray.getJSONObject(0).getString("e");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        // если код ошибки по-прежнему превышает 3 символа, то это объект
        if (errorcode.length() > 3) {
            try {
                JSONObject jObject = new JSONObject(errorcode);
                if (jObject.getString("e") != null)
                    errorcode = jObject.getString("e");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        // если ошибка не возникла или она пустая, то обнуляем.
        if (errorcode != null && errorcode.equals("[]")) errorcode = "";

        // Known codes only choose the message text. An unlisted non-empty code falls to default
        // with an empty message but is still treated as an error by the check after the switch.
        switch (errorcode) {
            case "x01":
                errormess = "Цена не указана";
                break;
            case "x02":
                errormess = "Количество не указано";
                break;
            case "x03":
                errormess = "Отдел не указан";
                break;
            case "x04":
                errormess = "Группа не указана";
                break;
            case "x25":
                errormess = "Нет бумаги";
                break;
            case "x31":
                errormess = "Пользователь уже зарегистрирован";
                break;
            case "x32":
                errormess = "Неверный пароль";
                break;
            case "x33":
                errormess = "Неверный номер таблицы";
                break;
            case "x34":
                errormess = "Доступ к таблице запрещен";
                break;
            case "x35":
                errormess = "Умолчание не найдено";
                break;
            case "x36":
                errormess = "Неверный индекс";
                break;
            case "x37":
                errormess = "Неверное поле";
                break;
            case "x38":
                errormess = "Таблица переполнена";
                break;
            case "x39":
                errormess = "Неверная длина двоичных данных";
                break;
            case "x3A":
                errormess = "Попытка модификации поля только для чтения";
                break;
            case "x3B":
                errormess = "Неверное значение поля";
                break;
            case "x3C":
                errormess = "Товар уже существует";
                break;
            case "x3D":
                errormess = "По товару были продажи";
                break;
            case "x3E":
                errormess = "Запрос запрещен";
                break;
            case "x3F":
                errormess = "Неверная закладка";
                break;
            case "x40":
                errormess = "Ключ не найден";
                break;
            case "x41":
                errormess = "Процедура уже исполняется";
                break;
            case "x42":
                errormess = "Количество товара отрицательно";
                break;
            case "x8A":
                errormess = "Нет бумаги для контрольной ленты";
                break;
            case "x8B":
                errormess = "Открыта крышка принтера или нет бумаги";
                break;
            case "x8D":
                errormess = "Выдача сдачи запрещена";
                break;
            case "xA6":
                errormess = "Есть 3 или более непереданных отчета";
                break;
            case "xB6":
                errormess = "Ресторанный режим не активен";
                break;
            case "xB7":
                errormess = "Ресторанный счет не открыт";
                break;
            case "xB8":
                errormess = "Переполнение количества заказов";
                break;
            case "xB9":
                errormess = "Ресторанный чек открыт";
                break;
            case "xBA":
                errormess = "Неверный номер счета";
                break;
            case "xBB":
                errormess = "Лента не пуста";
                break;
            case "xBC":
                errormess = "Режим тренировки";
                break;
            case "xBD":
                errormess = "Текущая дата неверна";
                break;
            case "xBE":
                errormess = "Запрещено изменение времени";
                break;
            case "xBF":
                errormess = "Истек сервисный таймер";
                break;
            case "xC0":
                errormess = "Ошибка работы с терминалом НСМЕП";
                break;
            case "xC1":
                errormess = "Неверный номер налога";
                break;
            case "xC2":
                errormess = "Неверный параметр у процедуры";
                break;
            case "xC3":
                errormess = "Режим фискального принтера не активен";
                break;
            case "xC4":
                errormess = "Изменялось название товара или его налог";
                break;
            case "xC5":
                errormess = "СКНО занято";
                break;
            case "xC6":
                errormess = "ошибка обмена с СКНО (нет связи)";
                break;
            case "xC7":
                errormess = "смена не открыта";
                break;
            case "xC8":
                errormess = "СКНО переполнено";
                break;
            case "xC9":
                errormess = "Неверный статус СКНО";
                break;
            case "xCA":
                errormess = "Ошибка идентификации СКНО";
                break;
            case "xCB":
                errormess = "запрещена операция продажи";
                break;
            case "xCC":
                errormess = "Начата операция возврата";
                break;
            case "xCE":
                errormess = "неверный тип кода товара";
                break;
            case "xCF":
                errormess = "Не выведен отчет Z1";
                break;
            case "xD0":
                errormess = "Не сделана инкассация денег";
                break;
            case "xD1":
                errormess = "Сейф не закрыт";
                break;
            case "xD2":
                errormess = "Печать ленты прервана";
                break;
            case "xD3":
                errormess = "Достигнут конец текущей смены, или изменилась дата";
                break;
            case "xD4":
                errormess = "Не указано значение процентной скидки по умолчанию";
                break;
            case "xD5":
                errormess = "Не указано значение скидки по умолчанию";
                break;
            case "xD6":
                errormess = "Дневной отчет не выведен";
                break;
            case "xD7":
                errormess = "Дневной отчет уже выведен (и пуст)";
                break;
            case "xD8":
                errormess = "Нельзя отменить товар на который сделана скидка без ее предварительной отмены";
                break;
            case "xD9":
                errormess = "Товар не продавался в этом чеке";
                break;
            case "xDA":
                errormess = "Нечего отменять";
                break;
            case "xDB":
                errormess = "Отрицательная сумма продажи товара";
                break;
            case "xDC":
                errormess = "Неверный процент";
                break;
            case "xDD":
                errormess = "Нет ни одной продажи";
                break;
            case "xDE":
                errormess = "Скидки запрещены";
                break;
            case "xDF":
            // Both xDF and xE1 map to the same payment-amount message.
            case "xE1":
                errormess = "Неверная сумма платежа";
                break;
            case "xE0":
                errormess = "Тип оплаты не предполагает введения кода клиента";
                break;
            case "xE2":
                errormess = "Идет оплата чека";
                break;
            case "xE3":
                errormess = "Товар закончился";
                break;
            case "xE4":
                errormess = "Номер группы не может меняться";
                break;
            case "xE5":
                errormess = "Неверная группа";
                break;
            case "xE6":
                errormess = "Номер отдела не может меняться";
                break;
            case "xE7":
                errormess = "Неверный отдел";
                break;
            case "xE8":
                errormess = "Нулевое произведение количества на цену";
                break;
            case "xE9":
                errormess = "Переполнение внутренних сумм";
                break;
            case "xEA":
                errormess = "Дробное количество запрещено";
                break;
            case "xEB":
                errormess = "Неверное количество";
                break;
            case "xEC":
                errormess = "Цена не может быть изменена";
                break;
            case "xED":
                errormess = "Неверная цена";
                break;
            case "xEE":
                errormess = "Товар не существует";
                break;
            case "xEF":
                errormess = "Начат чек внесения-изъятия денег";
                break;
            case "xF0":
                errormess = "Чек содержит продажи";
                break;
            case "xF1":
                errormess = "Не существующий или запрещенный тип оплаты";
                break;
            case "xF2":
                errormess = "Поле в строке переполнено";
                break;
            case "xF3":
                errormess = "Отрицательная сумма по дневному отчету";
                break;
            case "xF4":
                errormess = "Отрицательная сумма по чеку";
                break;
            case "xF5":
                errormess = "Чек переполнен";
                break;
            case "xF6":
                errormess = "Дневной отчет переполнен";
                break;
            case "xF7":
                errormess = "Чек не найден";
                break;
            case "xF8":
                errormess = "Оплата чека не завершена";
                break;
            case "xF9":
                errormess = "Кассир не зарегистрирован";
                break;
            case "xFA":
                errormess = "У кассира нет прав на эту операцию";
                break;
            case "xFB":
                errormess = "Нефискальный чек не открыт";
                break;
            case "xFC":
                errormess = "Чек не открыт";
                break;
            case "xFD":
                errormess = "Нефискальный чек уже открыт";
                break;
            case "xFE":
                errormess = "Чек уже открыт";
                break;
            case "xFF":
                errormess = "Переполнение ленты";
                break;
            default:
                break;
        }
        // формирование уведомления об ошибке
        if (!errorcode.isEmpty()) {
            hasError = true;
            Intent cIntent = new Intent("com.solsavio.ncd.ERROR");
            cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cIntent.putExtra("errorcode", errorcode);
            cIntent.putExtra("errormess", errormess);
            context.sendBroadcast(cIntent);
        } else hasError = false;
    }

    /**
     * Функция выполняет запрос к ККТ по URL с полученными данными о чеке.
     * Регистрация продажи ККТ
     * @param body Данные о чеке
     * @return Ответ от ККТ
     */
    public String postCheck(String body) {
        // Stays empty when the register gives no usable reply, and that empty value is also what
        // lastResponse receives below.
        String result = "";
        String json = "";
        String s = "/cgi/chk";

        try {// абстрагировать от кодировки
            // The body is encoded as UTF-8 bytes and decoded again with the default charset. If
            // the encoding step threw, json would stay empty and an empty body would be posted.
            json = new String(body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // убираем метку порядка байтов (BOM) в начале тела запроса
        if (json.startsWith("\ufeff")) json = json.substring(1);
        ResponseFetcher responseFetcher = new ResponseFetcher(); // создаем экземпляр
        // Check data is posted in "jsonpost" mode to the /cgi/chk path. The last two arguments are
        // the same null and 0 that the other request methods pass.
        JSONObject jResponse = responseFetcher.sendRequest("jsonpost", buildUrl(s), json, null, 0);
        // разбираем ответ
        if (jResponse != null && !jResponse.toString().isEmpty()) {
            // разберём полученный от ККТ ответ, может быть ошибка ККТ
            // в этом случае будет отправлено уведомление
            handleResponse(jResponse.toString());
            // handleResponse runs before the result is stored, so hasError and any ERROR broadcast
            // already reflect this reply when the caller gets the text back.
            result = jResponse.toString();
        }
        // Among the request methods, only this one records its result in lastResponse. A failed
        // request overwrites an earlier reply with an empty string.
        lastResponse = result;
        return result;
    }

    /**
     * Функция получения текущего состояния ККТ.
     * Выполняется запрос к ККТ, результаты отражаются в объекте {@code jResponse} с
     * дополнительной обработкой, если необходимо. Формируется уведомление
     * {@code com.solsavio.ncd.STATUS}, для которого устанавливаются параметры
     * из объекта {@code jResponse}.
     *
     * @return Текст ответа ККТ
     */
    public String fetchStatus() {
        String result = "";
        String s = "/cgi/state";
        ResponseFetcher responseFetcher = new ResponseFetcher();
        // The state query is a plain GET with no body. Its reply feeds both the error handling and
        // the device fields below.
        JSONObject jResponse = responseFetcher.sendRequest("get", buildUrl(s), null, null, 0);
        if (jResponse != null && !jResponse.toString().isEmpty()) {
            // Error handling runs first and does not stop field extraction, so a reply that
            // carries an error code still updates the device fields and can still produce a STATUS
            // broadcast.
            handleResponse(jResponse.toString());
            result = jResponse.toString();
            JSONArray jerrors = null;
            try {
                // The raw "err" array is kept only to attach it to the STATUS broadcast. If the
                // key is missing or is not an array, jerrors stays null and the "errors" extra is
                // omitted.
                jerrors = jResponse.getJSONArray("err");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            // получение полей, если есть
            try {
                // Each field is read in its own try, so one missing key skips only that field. A
                // skipped field keeps the value from an earlier fetchStatus call instead of being
                // reset.
                model = jResponse.getString("model");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                deviceName = jResponse.getString("name");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                serial = jResponse.getString("serial");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                time = jResponse.getString("time");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                checkId = jResponse.getString("chkId");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                currentZ = jResponse.getString("currZ");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                isWorking = jResponse.getString("IsWrk");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            try {
                sknoState = jResponse.getString("SKNOState");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            // формирование уведомления о состоянии для обновления статуса в приложении
            if (!serial.isEmpty()) {
                Intent cIntent = new Intent("com.solsavio.ncd.STATUS");
                cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cIntent.putExtra("model", model);
                cIntent.putExtra("name", deviceName);
                cIntent.putExtra("serial", serial);
                cIntent.putExtra("time", time);
                // The extra key is "chkID", while the reply key read above is "chkId", so
                // receivers must read the extra under this spelling.
                cIntent.putExtra("chkID", checkId);
                cIntent.putExtra("currZ", currentZ);
                cIntent.putExtra("IsWrk", isWorking);
                cIntent.putExtra("SKNOState", sknoState);
                if (jerrors != null) cIntent.putExtra("errors", jerrors.toString());
                context.sendBroadcast(cIntent);
            }
        } else {
            // формирование уведомления с пустым серийным номером
            Intent cIntent = new Intent("com.solsavio.ncd.STATUS");
            cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cIntent.putExtra("serial", "");
            context.sendBroadcast(cIntent);
        }
        return result;
    }

    /**
     * Every request URL is built here from the current address field, so changing address between
     * calls redirects later requests.
     */
    public String buildUrl(String path) {
        return "http://" + address + path;
    }

    /**
     * Печать запрашиваемого отчёта
     * @param params Параметры запроса
     * @return Ответ ККТ
     */
    public String fetchReport(String params) {
        String result = "";
        // params are appended after "?" unchanged. For example, "a=1&b=2" yields
        // "/cgi/proc/printreport?a=1&b=2", so the caller must supply an already encoded query
        // string.
        String s = "/cgi/proc/printreport?" + params;
        ResponseFetcher responseFetcher = new ResponseFetcher();
        JSONObject jResponse = responseFetcher.sendRequest("get", buildUrl(s), null, null, 0);
        if (jResponse != null && !jResponse.toString().isEmpty()) {
            // The reply goes through handleResponse, so hasError and ERROR broadcasts are updated,
            // but lastResponse is not changed by this method.
            handleResponse(jResponse.toString());
            result = jResponse.toString();
        }
        // Returns an empty string when the register gives no reply or an empty one.
        return result;
    }
}
