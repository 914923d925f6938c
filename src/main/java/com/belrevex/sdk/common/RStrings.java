/*
 * Holds one process-wide table of user-facing SDK texts, looked up by string key, and fills it
 * with the language chosen at run time. A static block loads English when the class is first used.
 * init then overlays the table for a language code, and any InRString registered through
 * setINString overlays its own texts on top. fixLanguage turns a Locale into the codes init
 * switches on, and get reads a text back, so callers see whatever the last init calls left in the
 * map. Loaders only overwrite, and the map's put ignores empty values, so the result depends on
 * the order of init calls and not only on the last language chosen.
 */
package com.belrevex.sdk.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static, so the whole process shares one table and there is no instance state.
 * Each Key_ constant is a lookup key. Its string value, not its Java name, is what the map stores
 * and what get echoes for a missing entry. Several values differ from the names in case:
 * Key_REMIND holds "Key_Remind" and Key_CRASH_REMIND holds "Key_CRASH_Remind". Look keys up
 * through the constants rather than through typed strings.
 */
public class RStrings {
    /*****
     * 系统设置
     */
    public static final String Key_Setting = "Key_Setting";
    /*****
     * 系统退出
     */
    public static final String Key_Exit = "Key_Exit";
    /*****
     * 提示
     */
    public static final String Key_REMIND = "Key_Remind";
    /*****
     * 确定
     */
    public static final String Key_Confirm = "Key_Confirm";
    /*****
     * 取消
     */
    public static final String Key_Cancel = "Key_Cancel";
    /*****
     * 更新
     */
    public static final String Key_Update = "Key_Update";
    /*****
     * 通告
     */
    public static final String Key_NOTICE = "Key_Notice";
    /*****
     * 请求网络
     */
    public static final String Key_Request_Network = "Key_Request_Network";
    /*****
     * 网络设置
     */
    public static final String Key_Network_Setting = "Key_Network_Setting";
    /*****
     * 网络错误
     */
    public static final String Key_Network_Error = "Key_Network_Error";
    /**
     * sdk未初始化
     */
    public static final String Key_Not_Init = "Key_Not_Init";
    /**
     * 操作过于频繁
     */
    public static final String Key_Opt_Freq = "Key_Opt_Freq";
    /*****
     * 支付关闭
     */
    public static final String Key_Pay_Close = "Key_Pay_Close";
    /*****
     * 下次
     */
    public static final String Key_NEXT_TIME = "Key_Next_Time";
    /*****
     * 验证失败
     */
    public static final String Key_Validate_Fail = "Key_Validate_Fail";
    /*****
     * 回调信息长度
     */
    public static final String Key_CALLBACK_LENGTH = "Key_Callback_Length";
    /*****
     * 支付信息中的格式
     */
    public static final String Key_PAY_INFO_CHAR = "Key_Pay_Info_Char";
    /*****
     * 扩展字段json
     */
    public static final String Key_DATA_JSON_ERR = "Key_Data_Json_Err";
    /*****
     * 程序异常提示
     */
    public static final String Key_CRASH_REMIND = "Key_CRASH_Remind";

    /*****
     * 权限提示
     */
    public static final String Key_PERMISSION_PROMPT = "Key_Permission_Prompt";

    /*****
     * 权限提示
     */
    public static final String Key_PERMISSION_MSG = "Key_Permission_Msg";

    /*****
     * 更新信息
     */
    public static final String Key_UPDATE_MSG = "Key_Update_Msg";

    /*****
     * 更新加载
     */
    public static final String Key_UPDATE_DOWNLOAD = "Key_Update_Download";
    /*****
     * 更新中
     */
    public static final String Key_UPDATE_LOADING = "Key_Update_Loading";
    /*****
     * 版本更新
     */
    public static final String Key_UPDATE_VERSION = "Key_Update_Version";
    /*****
     * 非wifi环境警告
     */
    public static final String Key_NOT_WIFI_WARN = "Key_Not_Wifi_Warn";

    /*****
     * 后台更新
     */
    public static final String Key_BACKSTAGE_UPDATE = "Key_Backstage_Update";
    /*****
     * 包名验证失败
     */
    public static final String Key_PACKAGE_ILLEGAL = "Key_Package_Illegal";

    /*****
     * 下载完成
     */
    public static final String Key_Download_COMLETION = "Key_Download_Completion";
    /*****
     * 更新失败
     */
    public static final String Key_UPDATE_APP_FAIL = "Key_Update_App_Fail";
    /*****
     * 安装应用
     */
    public static final String Key_INSTALL_APP = "Key_Install_App";

    /*****
     * 游戏公告
     */
    public static final String Key_ANNOUNCEMENT = "Key_Announcement";

    /*****
     * 关闭公告
     */
    public static final String Key_CLOSE_ANNOUNCEMENT = "Key_Close_Announcement";

    /*****
     * 更多详情
     */
    public static final String Key_GO_DETAILS = "Key_Go_Details";

    /*****
     * 关闭游戏
     */
    public static final String Key_CLOSE_GAME = "Key_Close_Game";

    /**
     * Overrides put so that a null or empty value is dropped and the key keeps whatever it held
     * before. The map is never cleared, so each language loader only overlays the previous one. An
     * empty entry, such as every "" in zh_tw, falls back to the text
     * already loaded, which is English at minimum. A key a loader does not set at all (for example
     * Key_ANNOUNCEMENT in de) also keeps its earlier text.
     */
    private static Map<String, String> stringMap = new HashMap<String, String>() {
        // Only put is overridden. InRString implementations receive this same map, so the texts
        // they write pass through this filter too.
        @Override
        public String put(String key, String value) {
            // TextUtils.isEmpty is true for null and for a zero-length string, so only those two
            // are dropped. A value made only of spaces counts as text and is stored.
            if (TextUtils.isEmpty(value)) {
                // A skipped write returns null, the same as a write to a new key, so a caller
                // cannot tell from the return value that nothing was stored.
                return null;
            }
            // A non-empty value replaces any earlier text for the key and returns the old text, as
            // HashMap.put does.
            return super.put(key, value);
        }

    };

    /**
     * Registered external text sets, keyed by the code fixLanguage produces, such as "zh-cn", "de"
     * or "vi". Registering again under the same code replaces the earlier set. HashMap gives no
     * iteration order, so if two registered sets write the same key during one init, which one
     * wins is not fixed.
     */
    private static Map<String, InRString> inRStrings = new HashMap<String, RStrings.InRString>();

    // 默认加载英文
    static {
        // Runs once when the class is initialized. This means get returns English even if init is
        // never called, and every later loader starts from a full English base of all 35 keys.
        en();
    }

    /**
     * Codes are matched exactly and case-sensitively, so "zh-CN" or "EN" falls to the default
     * branch. fixLanguage yields the lower-case forms that do match. Each call overlays the
     * current map and never clears it, so any key a case does not write keeps the text left by
     * earlier calls.
     */
    public static void init(String language) {
        // TextUtils.isEmpty also catches null, which the String switch below would throw on.
        // Example: init(null) on a device set to Locale.GERMANY becomes "de" and runs the de case.
        if (TextUtils.isEmpty(language)) {
            language = fixLanguage(Locale.getDefault());
        }
        // For each built-in language, the built-in table is applied first, then every registered
        // InRString, not only the one registered for that language. On any key both set to a
        // non-empty value, the externally supplied text wins.
        switch (language) {
            // zh sets all 35 keys. After init("zh-cn"), no built-in text depends on an earlier
            // language, and only registered sets can change the result further.
            case "zh-cn":// 国内的中文
                zh();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            // The live map itself is passed, so anything the implementation writes
                            // is visible to get as soon as it returns. Empty values it puts are
                            // dropped by the overridden put.
                            entry.getValue().zh(stringMap);
                        }
                    }
                }
                break;

            // zh_tw gives text to only eight keys, leaves 22 empty and skips Key_UPDATE_DOWNLOAD
            // and the four announcement keys. After this case most messages stay in the previous
            // language. That is English after startup, or simplified Chinese if init("zh-cn") ran
            // before.
            case "zh-tw":// 港台的中文
                zh_tw();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().zh_tw(stringMap);
                        }
                    }
                }
                break;
            // en writes all 35 keys, so this case fully resets the table to English before
            // registered sets overlay it, whatever language was loaded before.
            case "en":
                en();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().en(stringMap);
                        }
                    }
                }
                break;
            // ru, like de, pt, tr, ko, th, id and es, writes 31 keys and leaves the four
            // announcement keys alone. Example: init("zh-cn") then init("ru") still returns the
            // Chinese text for Key_CLOSE_GAME.
            case "ru":
                ru();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().ru(stringMap);
                        }
                    }
                }
                break;
            // ja() loads the English table, so this case resets every key to English. Japanese
            // text can only come from the ja method of a registered set.
            case "ja":
                ja();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().ja(stringMap);
                        }
                    }
                }
                break;
            // Same overlay pattern as ru: 31 built-in keys, then each registered set's ko method.
            case "ko":
                ko();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().ko(stringMap);
                        }
                    }
                }
                break;
            // The de table does not start from English, so keys it does not write keep the text of
            // the language loaded before it.
            case "de":
                de();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().de(stringMap);
                        }
                    }
                }
                break;
            // fr() also loads the English table, so French text can only come from registered
            // sets' fr methods.
            case "fr":
                fr();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().fr(stringMap);
                        }
                    }
                }
                break;
            // Same overlay pattern: 31 built-in keys, then each registered set's pt method.
            case "pt":
                pt();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().pt(stringMap);
                        }
                    }
                }
                break;
            // Same overlay pattern: 31 built-in keys, then each registered set's tr method.
            case "tr":
                tr();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().tr(stringMap);
                        }
                    }
                }
                break;
            // Same overlay pattern: 31 built-in keys, then each registered set's th method.
            case "th":
                th();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().th(stringMap);
                        }
                    }
                }
                break;
            // Also reached for device locales reporting Indonesian as "in", because fixLanguage
            // maps "in" to "id" before init sees it.
            case "id":
                id();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().id(stringMap);
                        }
                    }
                }
                break;
            // Same overlay pattern: 31 built-in keys, then each registered set's es method.
            case "es":
                es();
                if (inRStrings != null) {
                    if (inRStrings.size() > 0) {
                        for (Map.Entry<String, InRString> entry : inRStrings.entrySet()) {
                            entry.getValue().es(stringMap);
                        }
                    }
                }
                break;
            // Any other code, including a misspelled built-in one, runs only the set registered
            // under that exact code, and only its initRString. No per-language method is called.
            // With nothing registered the map is left unchanged, so init("vi") right after startup
            // keeps English.
            default:
                InRString inRString = inRStrings.get(language);
                if (inRString != null) {
                    inRString.initRString(stringMap);
                }
                break;
        }
    }

    /**
     * Writes the 31 message keys and does not reset first. Example: after init("zh-cn") then
     * init("de"), get(Key_GO_DETAILS) still returns the Chinese text.
     */
    private static void de() {
        stringMap.put(Key_Setting, "Einstellung");
        stringMap.put(Key_Exit, "Ausfahrt");
        stringMap.put(Key_REMIND, "Aufforderung");
        stringMap.put(Key_Confirm, "Bestimmen Sie");
        stringMap.put(Key_Cancel, "Abbrechen");
        stringMap.put(Key_Update, "Update");
        stringMap.put(Key_NOTICE, "Ankündigung");
        stringMap.put(Key_Request_Network, "Datenanfrage ...");
        stringMap.put(Key_Network_Setting, "Das Netzwerk ist nicht verbunden, bitte richten Sie das Netzwerk ein");
        // The + joins two literals into one compile-time constant. The space before the break
        // belongs to the text.
        stringMap.put(Key_Network_Error, "Das Netzwerk ist nicht normal. Vergewissern Sie sich, dass die Netzwerkverbindung " +
                "normal ist, und versuchen Sie es erneut.");
        stringMap.put(Key_Not_Init, "Netzwerkinstabilität, bitte starte das Spiel neu");
        stringMap.put(Key_Opt_Freq, "Die Operation ist zu häufig. Bitte versuchen Sie es später erneut");
        stringMap.put(Key_Pay_Close, "Die Zahlung ist aus");
        stringMap.put(Key_NEXT_TIME, "Nächste Eingabeaufforderung");
        stringMap.put(Key_Validate_Fail, "Kanalüberprüfung fehlgeschlagen. Bitte versuchen Sie es später erneut.");
        stringMap.put(Key_CALLBACK_LENGTH, "callbackInfo-Länge darf%s nicht überschreiten");
        // The \\ in the source is a single backslash in the stored text.
        stringMap.put(Key_PAY_INFO_CHAR, "Der Produktname darf keine Zeichen enthalten: # “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "Datenerweiterung JSON-Formatfehler!");
        stringMap.put(Key_CRASH_REMIND, "Entschuldigung, das Programm ist abnormal und wird beendet.");
        stringMap.put(Key_PERMISSION_PROMPT, "Die folgenden Berechtigungen sind erforderlich, damit das Spiel verwendet werden " +
                "kann. Sie müssen auf \"Zulassen\" festgelegt werden, da sie sich sonst auf die Spielausführung auswirken.");
        stringMap.put(Key_PERMISSION_MSG, "Bitte rufen Sie die Anwendungsrechteverwaltung des Mobiltelefons auf, um dem Spiel die " +
                "erforderlichen Berechtigungen zu erteilen");
        // Every built-in table that sets this key gives it three %s slots, with a \n before the
        // last. The same three format arguments therefore fit every language loaded here. get
        // itself returns the text unformatted.
        stringMap.put(Key_UPDATE_MSG, "Aktualisieren Sie Version %s auf %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "Herunterladen ...");
        stringMap.put(Key_UPDATE_LOADING, "Aktualisierung, bitte warten ...");
        stringMap.put(Key_UPDATE_VERSION, "Versions-Update");
        stringMap.put(Key_NOT_WIFI_WARN, "Möchten Sie fortfahren, da es sich derzeit nicht um eine Wifi-Netzwerkumgebung handelt?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Hintergrundupdate ...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Stellen Sie sicher, dass der Paketname fehlgeschlagen ist und die Anwendung " +
                "möglicherweise illegal heruntergeladen wurde!");
        stringMap.put(Key_Download_COMLETION, "Download abgeschlossen");
        stringMap.put(Key_UPDATE_APP_FAIL, "Anwendungsaktualisierung fehlgeschlagen");
        stringMap.put(Key_INSTALL_APP, "Starten Sie die Installation der App");
    }

    /**
     * Loads the English table in full. The "fr" case therefore shows English unless a registered
     * set supplies fr texts.
     */
    private static void fr() {
        en();
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void pt() {
        stringMap.put(Key_Setting, "Configuração");
        stringMap.put(Key_Exit, "Saída");
        stringMap.put(Key_REMIND, "Prompt");
        stringMap.put(Key_Confirm, "Determinar");
        stringMap.put(Key_Cancel, "Cancelar");
        stringMap.put(Key_Update, "Atualização");
        stringMap.put(Key_NOTICE, "Anúncio");
        stringMap.put(Key_Request_Network, "Solicitação de dados ...");
        stringMap.put(Key_Network_Setting, "A rede não está conectada, por favor, configure a rede");
        stringMap.put(Key_Network_Error, "A rede está anormal. Confirme se a conexão de rede está normal e tente novamente!");
        stringMap.put(Key_Not_Init, "Instabilidade na rede, reinicie o jogoo");
        stringMap.put(Key_Opt_Freq, "A operação é muito frequente, por favor tente novamente mais tarde");
        stringMap.put(Key_Pay_Close, "O pagamento está cancelado");
        stringMap.put(Key_NEXT_TIME, "Próximo prompt");
        stringMap.put(Key_Validate_Fail, "A verificação do canal falhou. Tente novamente mais tarde.");
        stringMap.put(Key_CALLBACK_LENGTH, "o comprimento de callbackInfo não pode exceder %s");
        stringMap.put(Key_PAY_INFO_CHAR, "O nome do produto não pode conter caracteres: # \"& /? $ ^ * :) \\ <>, |% +");
        stringMap.put(Key_DATA_JSON_ERR, "Erro no formato JSON de extensão de dados!");
        stringMap.put(Key_CRASH_REMIND, "Desculpe, o programa está anormal e vai sair.");
        stringMap.put(Key_PERMISSION_PROMPT, "As seguintes permissões são necessárias para o jogo ser usado e precisam ser " +
                "configuradas para permitir, caso contrário, isso afetará o jogo em execução.");
        stringMap.put(Key_PERMISSION_MSG, "Por favor, digite o gerenciamento de direitos de aplicativos do telefone celular " +
                "para dar ao jogo as permissões necessárias");
        stringMap.put(Key_UPDATE_MSG, "Atualizar a versão %s para %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "Baixando ...");
        stringMap.put(Key_UPDATE_LOADING, "Atualizando, por favor aguarde ...");
        stringMap.put(Key_UPDATE_VERSION, "Atualização de versão");
        stringMap.put(Key_NOT_WIFI_WARN, "Atualmente não é um ambiente de rede Wi-Fi, você quer continuar?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Atualização de plano de fundo ...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Verifique se o nome do pacote falhou eo aplicativo pode ser baixado ilegalmente!");
        stringMap.put(Key_Download_COMLETION, "Download concluído");
        stringMap.put(Key_UPDATE_APP_FAIL, "Atualização de aplicativo falhou");
        stringMap.put(Key_INSTALL_APP, "Comece a instalar o aplicativo");
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void tr() {
        stringMap.put(Key_Setting, "Ayar");
        stringMap.put(Key_Exit, "çıkmak");
        stringMap.put(Key_REMIND, "Hatırlatmak");
        stringMap.put(Key_Confirm, "Onaylamak");
        stringMap.put(Key_Cancel, "İptal etmek");
        stringMap.put(Key_Update, "Güncelleştirme");
        stringMap.put(Key_NOTICE, "duyuru");
        stringMap.put(Key_Request_Network, "Veri isteği...");
        stringMap.put(Key_Network_Setting, "Ağ bağlı değil, lütfen ağı kurun");
        stringMap.put(Key_Network_Error, "Ağ anormal. Lütfen ağ bağlantısının normal olduğunu onaylayın ve tekrar deneyin!");
        stringMap.put(Key_Not_Init, "Ağ kararsızlığı, lütfen oyunu yeniden başlatın");
        stringMap.put(Key_Opt_Freq, "İşlem çok sık, lütfen daha sonra tekrar deneyin");
        stringMap.put(Key_Pay_Close, "Ödeme kapalı");
        stringMap.put(Key_NEXT_TIME, "Bir sonraki bilgi istemi");
        stringMap.put(Key_Validate_Fail, "Kanal doğrulaması başarısız oldu, lütfen daha sonra tekrar deneyin!");
        stringMap.put(Key_CALLBACK_LENGTH, "callbackInfo uzunluğu %s değerini aşamaz");
        stringMap.put(Key_PAY_INFO_CHAR, "Ürün adı karakter içeremez: # “ & /? $ ^ * :) \\ <>, |% +");
        stringMap.put(Key_DATA_JSON_ERR, "Veri uzantısı JSON biçiminde hata!");
        stringMap.put(Key_CRASH_REMIND, "Üzgünüz, program anormal ve sonlandırılacak.");
        stringMap.put(Key_PERMISSION_PROMPT, "Oyunun kullanılması için aşağıdaki izinler gereklidir ve izin verecek şekilde ayarlanması gerekir, aksi takdirde oyunun çalışması etkilenir.");
        stringMap.put(Key_PERMISSION_MSG, "Oyuna gerekli izinleri vermek için lütfen cep telefonunun uygulama hakları yönetimine girin");
        stringMap.put(Key_UPDATE_MSG, "%s sürümünün sürümüne %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "İndirme ...");
        stringMap.put(Key_UPDATE_LOADING, "Güncelleniyor, lütfen bekleyin ...");
        stringMap.put(Key_UPDATE_VERSION, "yeni sürüm güncellemesi");
        stringMap.put(Key_NOT_WIFI_WARN, "Şu anda bir Wifi ağ ortamında değil, devam etmek istiyor musunuz?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Arkaplan güncellemesi ...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Paket adının başarısız olduğunu ve uygulamanın yasa dışı olarak indirilebileceğini doğrulayın!");
        stringMap.put(Key_Download_COMLETION, "İndirme tamamlandı");
        stringMap.put(Key_UPDATE_APP_FAIL, "Uygulama güncellemesi başarısız oldu");
        stringMap.put(Key_INSTALL_APP, "Uygulamayı yüklemeye başla");
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void ru() {
        // Stored exactly as written, including the surrounding spaces, because the filter checks
        // only for null or zero length.
        stringMap.put(Key_Setting, "Настройки ");
        stringMap.put(Key_Exit, " выход ");
        stringMap.put(Key_REMIND, "подсказка");
        stringMap.put(Key_Confirm, "определение");
        stringMap.put(Key_Cancel, "отмена");
        stringMap.put(Key_Update, "Обновить");
        stringMap.put(Key_NOTICE, "объявление");
        stringMap.put(Key_Request_Network, "запрос данных...");
        stringMap.put(Key_Network_Setting, "сеть не подключена, пожалуйста, настройте сеть");
        stringMap.put(Key_Network_Error, "аномалия в сети, убедитесь, что Интернет соединен нормально и попробуйте снова!");
        stringMap.put(Key_Not_Init, "Нестабильность сети, пожалуйста, перезапустите игру");
        stringMap.put(Key_Opt_Freq, "операции слишком часты, попробуйте позже");
        stringMap.put(Key_Pay_Close, "функция платежей отключена");
        stringMap.put(Key_NEXT_TIME, "Следующий совет");
        stringMap.put(Key_Validate_Fail, "Ошибка канала. Попробуйте ещё!");
        stringMap.put(Key_CALLBACK_LENGTH, "длина CalbackInfo не может превышать %s бит");
        stringMap.put(Key_PAY_INFO_CHAR, "имя товара не может содержать символ：# “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "ошибка расширения формата JSON!");
        stringMap.put(Key_CRASH_REMIND, "Извините, программа вышла из строя");
        stringMap.put(Key_PERMISSION_PROMPT, "следующие права на игру должны быть разрешены, если игра не влияет на ход игры");
        stringMap.put(Key_PERMISSION_MSG, "Введите необходимые права для игры");
        stringMap.put(Key_UPDATE_MSG, "Обновить версию%s до %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "Загрузка...");
        stringMap.put(Key_UPDATE_LOADING, "обновление, пожалуйста, позже...");
        stringMap.put(Key_UPDATE_VERSION, "обновление версии");
        stringMap.put(Key_NOT_WIFI_WARN, "В настоящее время не является ли интернет - среда Wifi, продолжить?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "фоновое обновление...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Ошибка проверки имени пакета, возможно, нелегальный путь к загрузке приложения!");
        stringMap.put(Key_Download_COMLETION, "Загрузка завершена");
        stringMap.put(Key_UPDATE_APP_FAIL, "Ошибка обновления приложения");
        stringMap.put(Key_INSTALL_APP, "Начать установку приложений");
    }

    /**
     * Loads the English table in full, so the "ja" case resets every key to English.
     */
    private static void ja() {
        en();
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void ko() {
        stringMap.put(Key_Setting, "설정");
        stringMap.put(Key_Exit, "나가기");
        stringMap.put(Key_REMIND, "제시");
        stringMap.put(Key_Confirm, "확인");
        stringMap.put(Key_Cancel, "취소");
        stringMap.put(Key_Update, "업데이트");
        stringMap.put(Key_NOTICE, "공지");
        stringMap.put(Key_Request_Network, "데이터 요청중...");
        stringMap.put(Key_Network_Setting, "네트워크가 연결되어 있지 않습니다. 네트워크를 설정하십시오.");
        stringMap.put(Key_Network_Error, "네트워크가 불안정합니다. 네트워크 연결이 정상적인지 확인 후 다시 시도하십시오! ");
        stringMap.put(Key_Not_Init, "sdk 초기화되지 않음");
        stringMap.put(Key_Opt_Freq, "접속이 실패했습니다.잠시후에 다시 시도해 주시기 바랍니다.");
        stringMap.put(Key_Pay_Close, "결제 기능 잠김");
        stringMap.put(Key_NEXT_TIME, "다음에 보기");
        stringMap.put(Key_Validate_Fail, "플랫폼 인증 실패, 잠시 후 다시 시도해 주세요.");
        stringMap.put(Key_CALLBACK_LENGTH, "callback Info%s자리를 초과할 수 없습니다.");
        stringMap.put(Key_PAY_INFO_CHAR, "이름에 해당 기호들을 포함시킬 수 없습니다.：# “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "데이터 확장에 필요한 JSON양식이 틀렸습니다.");
        stringMap.put(Key_CRASH_REMIND, "죄송합니다.시스템 오류로 잠시 후 종료하게 됩니다.");
        stringMap.put(Key_PERMISSION_PROMPT, "이하 표시한 권한은 게임 사용 시 필요한 권한으로 권한을 수여하셔야 만이 정상적인 게임을 하실 수 있습니다.");
        stringMap.put(Key_PERMISSION_MSG, "디바이스의 SMS 권한에서 권한을 수여하셔야 합니다.");
        stringMap.put(Key_UPDATE_MSG, "%s버전을 %s으로 업데이트 하기\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "다운로드 중...");
        stringMap.put(Key_UPDATE_LOADING, "잠시만 기다려 주세요. 업데이트 중입니다.");
        stringMap.put(Key_UPDATE_VERSION, "버전 업데이트");
        stringMap.put(Key_NOT_WIFI_WARN, "현재 Wi-fi 네트워크 환경이 아닙니다. 계속 진행하시겠습니까? ");
        stringMap.put(Key_BACKSTAGE_UPDATE, "서버 업데이트중...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "패키지 네임 인증 실패. 정규적인 다운로드가 아닙니다.");
        stringMap.put(Key_Download_COMLETION, "다운로드 완성");
        stringMap.put(Key_UPDATE_APP_FAIL, "업데이트 실패");
        stringMap.put(Key_INSTALL_APP, "다운로드 시작");
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void th() {
        stringMap.put(Key_Setting, "ตั้งค่า");
        stringMap.put(Key_Exit, "ออก");
        stringMap.put(Key_REMIND, "แจ้งเตือน");
        stringMap.put(Key_Confirm, "เเน่ใจ");
        stringMap.put(Key_Cancel, "ยกเลิก");
        stringMap.put(Key_Update, "อัพเดท");
        stringMap.put(Key_NOTICE, "ประกาศ");
        stringMap.put(Key_Request_Network, "กำลังโหลดข้อมูล...");
        stringMap.put(Key_Network_Setting, "\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e44\u0e21\u0e48\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d \u0e42\u0e1b\u0e23\u0e14\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22");
        stringMap.put(Key_Network_Error, "\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e21\u0e35\u0e1b\u0e31\u0e0d\u0e2b\u0e32 \u0e42\u0e1b\u0e23\u0e14\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07\u0e40\u0e40\u0e25\u0e49\u0e27\u0e04\u0e2d\u0e22\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e35\u0e01\u0e17\u0e35");
        stringMap.put(Key_Not_Init, "\u0e04\u0e27\u0e32\u0e21\u0e44\u0e21\u0e48\u0e40\u0e2a\u0e16\u0e35\u0e22\u0e23\u0e02\u0e2d\u0e07\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e42\u0e1b\u0e23\u0e14\u0e23\u0e35\u0e2a\u0e15\u0e32\u0e23\u0e4c\u0e17\u0e40\u0e01\u0e21");
        stringMap.put(Key_Opt_Freq, "การดำเนินงานบ่อยเกินไป โปรดลองอีกครั้ง");
        stringMap.put(Key_Pay_Close, "การชำระเงินถูกปิดเเล้ว");
        stringMap.put(Key_NEXT_TIME, "ครั้งหน้าแจ้งเตือน");
        stringMap.put(Key_Validate_Fail, "\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e47\u0e04\u0e0a\u0e48\u0e2d\u0e07\u0e17\u0e32\u0e07\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27\u0e40\u0e40\u0e25\u0e49\u0e27 \u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07");
        stringMap.put(Key_CALLBACK_LENGTH, "ความยาวของcallbackInfoไม่ให้เกิน%sตัวอักษร");
        stringMap.put(Key_PAY_INFO_CHAR, "ชื่อของสินค้าไม่ให้รวมตัวอักษร # “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "การขยายข้อมูลJSONฟอร์มไม่ถูกต้อง");
        stringMap.put(Key_CRASH_REMIND, "ขออภัยโปรแกรมผิดปกติ และจะออกไป");
        stringMap.put(Key_PERMISSION_PROMPT, "\u0e01\u0e32\u0e23\u0e2d\u0e19\u0e38\u0e21\u0e31\u0e15\u0e34\u0e14\u0e31\u0e07\u0e15\u0e48\u0e2d\u0e44\u0e1b\u0e19\u0e35\u0e49\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e01\u0e32\u0e23\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e01\u0e48\u0e2d\u0e19  \u0e40\u0e21\u0e37\u0e48\u0e2d\u0e40\u0e25\u0e48\u0e19\u0e40\u0e01\u0e21\u0e2a\u0e4c\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e01\u0e32\u0e23\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15 \u0e21\u0e34\u0e09\u0e30\u0e19\u0e31\u0e49\u0e19\u0e08\u0e30\u0e21\u0e35\u0e1c\u0e25\u0e15\u0e48\u0e2d\u0e01\u0e32\u0e23\u0e17\u0e33\u0e07\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e40\u0e01\u0e21\u0e2a\u0e4c");
        stringMap.put(Key_PERMISSION_MSG, "\u0e42\u0e1b\u0e23\u0e14\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e15\u0e48\u0e32\u0e02\u0e2d\u0e07\u0e40\u0e01\u0e21\u0e21\u0e37\u0e2d\u0e16\u0e37\u0e2d \u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e01\u0e32\u0e23\u0e2d\u0e19\u0e38\u0e21\u0e31\u0e15\u0e34\u0e17\u0e35\u0e48\u0e43\u0e0a\u0e49\u0e43\u0e19\u0e40\u0e01\u0e21\u0e2a\u0e4c");
        stringMap.put(Key_UPDATE_MSG, "\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e48\u0e19%s\u0e44\u0e1b\u0e17\u0e35\u0e48%s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "โหลดอยู่...");
        stringMap.put(Key_UPDATE_LOADING, "\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e2d\u0e22\u0e39\u0e48 \u0e42\u0e1b\u0e23\u0e14\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...");
        stringMap.put(Key_UPDATE_VERSION, "\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e48\u0e19");
        stringMap.put(Key_NOT_WIFI_WARN, "\u0e40\u0e40\u0e27\u0e14\u0e25\u0e49\u0e2d\u0e21\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49\u0e44\u0e21\u0e48\u0e40\u0e1b\u0e47\u0e19\u0e40\u0e40\u0e27\u0e14\u0e25\u0e49\u0e2d\u0e21WIFI \u0e08\u0e30\u0e15\u0e48\u0e2d\u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e44\u0e2b\u0e21");
        stringMap.put(Key_BACKSTAGE_UPDATE, "อัพเดทพภูมิหลังอยู่...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "ยืนยันชื่อของเเพคเกจล้มเหลวเเล้ว อาจจะดาวน์โหลดจากช่องทางพิดกฎหมาย");
        stringMap.put(Key_Download_COMLETION, "ดาวน์โหลดสำเร็จ");
        stringMap.put(Key_UPDATE_APP_FAIL, "\u0e2d\u0e31\u0e1a\u0e40\u0e17\u0e14\u0e41\u0e2d\u0e1e\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e19\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27");
        stringMap.put(Key_INSTALL_APP, "เริ่มติดตั้งแอพพลิเคชัน");
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void id() {
        stringMap.put(Key_Setting, "Pengaturan");
        stringMap.put(Key_Exit, "Keluar");
        stringMap.put(Key_REMIND, "Tips");
        stringMap.put(Key_Confirm, "Yakin");
        stringMap.put(Key_Cancel, "Batal");
        stringMap.put(Key_Update, "Update");
        stringMap.put(Key_NOTICE, "Notice");
        stringMap.put(Key_Request_Network, "Request Network…");
        stringMap.put(Key_Network_Setting, "Koneksi terputus, mohon atur koneksi");
        stringMap.put(Key_Network_Error, "Network error, coba lagi bila sudah normal!");
        stringMap.put(Key_Not_Init, "SDK belum inisialisasi");
        stringMap.put(Key_Opt_Freq, "Tindakan terlalu sering, mohon coba lagi");
        stringMap.put(Key_Pay_Close, "Fitur pembelian ditutup");
        stringMap.put(Key_NEXT_TIME, "Next");
        stringMap.put(Key_Validate_Fail, "Validasi gagal, coba lagi nanti!");
        stringMap.put(Key_CALLBACK_LENGTH, "callbackInfo tidak boleh melewati %s digit");
        stringMap.put(Key_PAY_INFO_CHAR, "Nama Produk tidak boleh berisi symbol：# “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "Format JSON salah!");
        stringMap.put(Key_CRASH_REMIND, "Mohon maaf, terjadi gangguan, segera dikeluarkan.");
        stringMap.put(Key_PERMISSION_PROMPT, "Perizinan berikut harus dibuka saat game berjalan, karena akan mengganggu kelancaran game");
        stringMap.put(Key_PERMISSION_MSG, "Mohon masuk ke pengaturan app untuk memberi izin yang diperlukan oleh game");
        stringMap.put(Key_UPDATE_MSG, "Versi %s upgrade ke %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "Downloading…");
        stringMap.put(Key_UPDATE_LOADING, "Sedang update, mohon bersabar…");
        stringMap.put(Key_UPDATE_VERSION, "Update Versi");
        stringMap.put(Key_NOT_WIFI_WARN, "Bukan dalam jaringan WiFi, yakin lanjut?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Backend update…");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Validasi gagal, berpeluang di-download secara illegal!");
        stringMap.put(Key_Download_COMLETION, "Download selesai");
        stringMap.put(Key_UPDATE_APP_FAIL, "Update App gagal");
        stringMap.put(Key_INSTALL_APP, "Mulai Install App");
    }

    /**
     * Writes 31 keys without resetting first. The four announcement keys keep earlier text.
     */
    private static void es() {
        stringMap.put(Key_Setting, "Ambientación");
        stringMap.put(Key_Exit, "Salir");
        stringMap.put(Key_REMIND, "Pronto");
        stringMap.put(Key_Confirm, "Determinar");
        stringMap.put(Key_Cancel, "Cancelar");
        stringMap.put(Key_Update, "Actualización");
        stringMap.put(Key_NOTICE, "Anuncio");
        stringMap.put(Key_Request_Network, "Solicitud de datos ...");
        stringMap.put(Key_Network_Setting, "La red no está conectada, configure la red");
        stringMap.put(Key_Network_Error, "La red es anormal. Confirme que la conexión de red es normal e intente nuevamente.");
        stringMap.put(Key_Not_Init, "Inestabilidad de la red, reinicia el juego.");
        stringMap.put(Key_Opt_Freq, "La operación es demasiado frecuente. Vuelva a intentarlo más tarde.");
        stringMap.put(Key_Pay_Close, "El pago está apagado");
        stringMap.put(Key_NEXT_TIME, "Siguiente aviso");
        stringMap.put(Key_Validate_Fail, "La verificación del canal falló, por favor intente más tarde");
        stringMap.put(Key_CALLBACK_LENGTH, "la longitud de callbackInfo no puede exceder%s");
        stringMap.put(Key_PAY_INFO_CHAR, "El nombre del producto no puede contener caracteres:# “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "Error de formato de JSON de extensión de datos.");
        stringMap.put(Key_CRASH_REMIND, "Lo sentimos, el programa es anormal y se cerrará.");
        stringMap.put(Key_PERMISSION_PROMPT, "Los siguientes permisos son necesarios para que el juego se use, y deben configurarse para permitir, de lo contrario afectará la ejecución del juego.");
        stringMap.put(Key_PERMISSION_MSG, "Ingrese a la administración de derechos de aplicación del teléfono móvil para otorgarle al juego los permisos necesarios.");
        stringMap.put(Key_UPDATE_MSG, "Actualice la versión%s a %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "Descargando ...");
        stringMap.put(Key_UPDATE_LOADING, "Actualizando, por favor espere ...");
        stringMap.put(Key_UPDATE_VERSION, "Actualización de la versión");
        stringMap.put(Key_NOT_WIFI_WARN, "Actualmente no es un entorno de red Wifi, ¿quieres continuar?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Actualización de fondo ...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "¡Verifique que el nombre del paquete haya fallado y que la aplicación se pueda descargar ilegalmente!");
        stringMap.put(Key_Download_COMLETION, "Descarga completada");
        stringMap.put(Key_UPDATE_APP_FAIL, "Actualización de la aplicación fallida");
        stringMap.put(Key_INSTALL_APP, "Comience a instalar la aplicación");
    }

    /**
     * One of only two tables, with en, that write all 35 keys, including the four announcement
     * ones.
     */
    private static void zh() {
        stringMap.put(Key_Setting, "设置");
        stringMap.put(Key_Exit, "退出");
        stringMap.put(Key_REMIND, "提示");
        stringMap.put(Key_Confirm, "确定");
        stringMap.put(Key_Cancel, "取消");
        stringMap.put(Key_Update, "更新");
        stringMap.put(Key_NOTICE, "公告");
        stringMap.put(Key_Request_Network, "数据请求中...");
        stringMap.put(Key_Network_Setting, "网络未连接,请设置网络");
        stringMap.put(Key_Network_Error, "网络异常，请确认网络连接正常后再试！");
        stringMap.put(Key_Not_Init, "sdk未初始化");
        stringMap.put(Key_Opt_Freq, "操作太频繁，请稍后再试");
        stringMap.put(Key_Pay_Close, "支付功能已关闭");
        stringMap.put(Key_NEXT_TIME, "下次提示");
        stringMap.put(Key_Validate_Fail, "渠道验失败，请稍候再试!");
        stringMap.put(Key_CALLBACK_LENGTH, "callbackInfo长度不能超过%s位");
        stringMap.put(Key_PAY_INFO_CHAR, "商品名称中不能包含字符：# “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "数据扩展JSON格式错误!");
        stringMap.put(Key_CRASH_REMIND, "很抱歉,程序出现异常,即将退出.");
        stringMap.put(Key_PERMISSION_PROMPT, "以下权限为游戏使用时必须权限，需要设置为容许，否则会影响游戏运行");
        stringMap.put(Key_PERMISSION_MSG, "请进入手机的应用权限管理里给予游戏必须的权限");
        stringMap.put(Key_UPDATE_MSG, "将版本%s升级到%s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "正在下载...");
        stringMap.put(Key_UPDATE_LOADING, "正在更新中，请稍后...");
        stringMap.put(Key_UPDATE_VERSION, "版本更新");
        stringMap.put(Key_NOT_WIFI_WARN, "当前不是Wifi网路环境，是否继续？");
        stringMap.put(Key_BACKSTAGE_UPDATE, "后台更新中...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "验证包名失败，可能非法途径下载的应用!");
        stringMap.put(Key_Download_COMLETION, "下载完成");
        stringMap.put(Key_UPDATE_APP_FAIL, "应用更新失败");
        stringMap.put(Key_INSTALL_APP, "开始安装应用");
        stringMap.put(Key_ANNOUNCEMENT, "游戏公告");
        stringMap.put(Key_CLOSE_ANNOUNCEMENT, "关闭公告");
        stringMap.put(Key_GO_DETAILS, "更多详情");
        stringMap.put(Key_CLOSE_GAME, "关闭游戏");
    }

    /**
     * Writes 30 keys, eight with text. The 22 empty puts below are discarded by the map's put, and
     * Key_UPDATE_DOWNLOAD is never written here.
     */
    private static void zh_tw() {
        stringMap.put(Key_Setting, "設置");
        stringMap.put(Key_Exit, "退出");
        stringMap.put(Key_REMIND, "提示");
        stringMap.put(Key_Confirm, "確定");
        stringMap.put(Key_Cancel, "取消");
        stringMap.put(Key_Update, "更新");
        stringMap.put(Key_NOTICE, "公告");
        stringMap.put(Key_Request_Network, "加載中...");
        stringMap.put(Key_Network_Setting, "");
        stringMap.put(Key_Network_Error, "");
        stringMap.put(Key_Not_Init, "");
        stringMap.put(Key_Opt_Freq, "");
        stringMap.put(Key_Pay_Close, "");
        stringMap.put(Key_NEXT_TIME, "");
        stringMap.put(Key_Validate_Fail, "");
        stringMap.put(Key_CALLBACK_LENGTH, "");
        stringMap.put(Key_PAY_INFO_CHAR, "");
        stringMap.put(Key_DATA_JSON_ERR, "");
        stringMap.put(Key_CRASH_REMIND, "");
        stringMap.put(Key_PERMISSION_PROMPT, "");
        stringMap.put(Key_PERMISSION_MSG, "");
        stringMap.put(Key_UPDATE_MSG, "");
        stringMap.put(Key_UPDATE_LOADING, "");
        stringMap.put(Key_UPDATE_VERSION, "");
        stringMap.put(Key_NOT_WIFI_WARN, "");
        stringMap.put(Key_BACKSTAGE_UPDATE, "");
        stringMap.put(Key_PACKAGE_ILLEGAL, "");
        stringMap.put(Key_Download_COMLETION, "");
        stringMap.put(Key_UPDATE_APP_FAIL, "");
        stringMap.put(Key_INSTALL_APP, "");
    }

    /**
     * The base table, loaded by the static block and by "en", "fr" and "ja".
     */
    private static void en() {
        // This loader writes every key, so calling it restores a complete English table whatever
        // ran before.
        stringMap.put(Key_Setting, "Setting");
        stringMap.put(Key_Exit, "Exit");
        stringMap.put(Key_REMIND, "Hint");
        stringMap.put(Key_Confirm, "Confirm");
        stringMap.put(Key_Cancel, "Cancel");
        stringMap.put(Key_Update, "Update");
        stringMap.put(Key_NOTICE, "Announcement");
        stringMap.put(Key_Request_Network, "Request data...");
        stringMap.put(Key_Network_Setting, "Network Slow, Please Switch Network Retry");
        stringMap.put(Key_Network_Error, "The network is abnormal, please check the network connection and retry!");
        stringMap.put(Key_Not_Init, "Network instability, please restart the game");
        stringMap.put(Key_Opt_Freq, "The operation is too frequent. Please try again later.");
        stringMap.put(Key_Pay_Close, "Payment function has been closed");
        stringMap.put(Key_NEXT_TIME, "Next reminding");
        stringMap.put(Key_Validate_Fail, "Channel check failed, please try again later!");
        // The %s is where the length limit goes if a caller formats the text. get returns it with
        // the placeholder unfilled.
        stringMap.put(Key_CALLBACK_LENGTH, "CallbackInfo length cannot exceed %s.");
        stringMap.put(Key_PAY_INFO_CHAR, "The item name must not contain the below characters: # “ & / ? $ ^ *:) \\ < > , | % +");
        stringMap.put(Key_DATA_JSON_ERR, "Data extension JSON malformed!");
        stringMap.put(Key_CRASH_REMIND, "Sorry, an error occurred and the program is about to close.");
        stringMap.put(Key_PERMISSION_PROMPT, "The following permissions are necessary when using the game, please allow them or your gaming experience may be affected");
        stringMap.put(Key_PERMISSION_MSG, "Please go to the phone's app permission settings and give the game the permissions it needs");
        stringMap.put(Key_UPDATE_MSG, "Upgrade version %s to %s\n%s");
        stringMap.put(Key_UPDATE_DOWNLOAD, "loading...");
        stringMap.put(Key_UPDATE_LOADING, "The update is in progress, please wait...");
        stringMap.put(Key_UPDATE_VERSION, "Version Update");
        stringMap.put(Key_NOT_WIFI_WARN, "The device isn't in a wifi network environment. Are you sure you want to continue?");
        stringMap.put(Key_BACKSTAGE_UPDATE, "Background updating...");
        stringMap.put(Key_PACKAGE_ILLEGAL, "Failed to verify package name, the app is possibly downloaded from illegal source!");
        stringMap.put(Key_Download_COMLETION, "Download complete");
        stringMap.put(Key_UPDATE_APP_FAIL, "Application update failure");
        stringMap.put(Key_INSTALL_APP, "Start installing app");
        // Only en and zh write these four keys. They hold English from the static block until
        // init("zh-cn") replaces them, and otherwise only a registered set can change them.
        stringMap.put(Key_ANNOUNCEMENT, "Game Announcement");
        stringMap.put(Key_CLOSE_ANNOUNCEMENT, "Close Notice");
        stringMap.put(Key_GO_DETAILS, "Details");
        stringMap.put(Key_CLOSE_GAME, "Quit Game");
    }


    /**
     * Never returns null. A key with no stored text gives the key followed by "=null", so
     * get("Key_Foo") returns "Key_Foo=null". A null key gives "null=null", because HashMap accepts
     * a null lookup and string concatenation prints null as "null". The result reflects the map at
     * the moment of the call, so texts fetched before a later init keep the old language.
     */
    public static String get(String key) {
        String value = stringMap.get(key);
        if (value == null) {
            value = key + "=null";
        }
        return value;
    }

    /**
     * Maps a locale to the codes that init switches on. The country is checked first: any locale
     * with country "CN" gives "zh-cn", whatever its language. Any other locale with language "zh"
     * gives "zh-tw", for example zh_HK or zh_TW. Every other locale gives its lower-cased
     * language, for example Locale.GERMANY gives "de"; Indonesian, which Android reports as "in",
     * gives "id". A locale with an empty language gives "",
     * which init treats as missing and replaces with the device default.
     */
    public static String fixLanguage(Locale locale) {
        // Locale.CHINA has country "CN". Locale("en", "CN") therefore also lands here and gives
        // "zh-cn".
        if (Locale.CHINA.getCountry().equals(locale.getCountry())) {
            return "zh-cn";
        }
        // Reached only when the country is not CN. Locale.CHINESE, which has language "zh" and no
        // country, also gives "zh-tw".
        if (Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            return "zh-tw";
        }
        return "in".equals(locale.getLanguage()) ? "id" : locale.getLanguage().toLowerCase(Locale.ENGLISH);
    }

    /**
     * True for the same reference (including both null), for Locale.equals, or for the same
     * country and language even when the variant differs. For example, Locale("en", "US", "POSIX")
     * matches Locale.US. A null src with a non-null dst gives false.
     */
    public static boolean equals(Locale src, Locale dst) {
        return src == dst || (src != null && (src.equals(dst) || (src.getCountry().equals(dst.getCountry()) && src.getLanguage().equals(dst.getLanguage()))));
    }

    /**
     * Registers the set under its fixLanguage code and then applies that code at once. Example:
     * setINString(Locale.KOREA, x) stores x under "ko", then runs ko() and the ko method of every
     * registered set, x included. setINString(new Locale("vi"), y) stores y under "vi" and runs
     * only y.initRString.
     */
    public static void setINString(Locale locale, InRString inRString) {
        String key = fixLanguage(locale);
        // Replaces any set already registered under the same code. Two locales that map to one
        // code, such as zh_TW and zh_HK, share a single slot.
        inRStrings.put(key, inRString);
        // Switches the current language to this locale even if init had chosen another one before.
        // To return to it, call init again with that code.
        init(key);
    }

    /**
     * Implemented by callers to add or override texts. For a built-in code, init calls the method
     * named after that code on every registered implementation. For any other code, it calls
     * initRString only on the implementation registered under that code. Each method receives the
     * shared map itself, and empty values it puts are ignored.
     */
    public interface InRString {
        /**
         * Called for "zh-cn", after the built-in simplified Chinese table has been loaded.
         */
        void zh(Map<String, String> rStrings);

        /**
         * Called for "zh-tw". Values put here can fill the keys the built-in table leaves empty.
         */
        void zh_tw(Map<String, String> rStrings);

        /**
         * Called for "en", after the full English table has been loaded.
         */
        void en(Map<String, String> rStrings);

        /**
         * Called for "ru", after the built-in 31-key table has been loaded.
         */
        void ru(Map<String, String> rStrings);

        /**
         * Called for "ja", after the English table has been loaded. It is the only source of
         * Japanese text for that code.
         */
        void ja(Map<String, String> rStrings);

        /**
         * Called for "ko", after the built-in 31-key table has been loaded.
         */
        void ko(Map<String, String> rStrings);

        /**
         * Called for "de", after the built-in 31-key table has been loaded.
         */
        void de(Map<String, String> rStrings);

        /**
         * Called for "fr", after the English table has been loaded. It is the only source of
         * French text for that code.
         */
        void fr(Map<String, String> rStrings);

        /**
         * Called for "pt", after the built-in 31-key table has been loaded.
         */
        void pt(Map<String, String> rStrings);

        /**
         * Called for "tr", after the built-in 31-key table has been loaded.
         */
        void tr(Map<String, String> rStrings);

        /**
         * Called for "th", after the built-in 31-key table has been loaded.
         */
        void th(Map<String, String> rStrings);

        /**
         * Called for "id", which also covers device locales that report Indonesian as "in".
         */
        void id(Map<String, String> rStrings);

        /**
         * Called for "es", after the built-in 31-key table has been loaded.
         */
        void es(Map<String, String> rStrings);

        /**
         * Called only for codes that have no case in init, and only on the implementation
         * registered under that exact code. No built-in table runs first, so any key it leaves
         * unset keeps earlier text.
         */
        void initRString(Map<String, String> rStrings);
    }
}
