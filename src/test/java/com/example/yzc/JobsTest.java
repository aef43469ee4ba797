/*
 * Drives the jobs end to end against the platform stub, started in a separate JVM for each test
 * with its own data file under a temporary directory. startStub must run first: it points
 * HttpUtils at the stub through the platform.url property, and stopStub kills the process and
 * clears the property after every test. login() saves a token to data/token.txt, which list()
 * reads back to query the stub's state, so the jobs and the assertions act as the same account.
 */
package com.example.yzc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

//三个任务各跑一次，对着 stubs/ 里的平台替身，断言替身最后存的数据
class JobsTest {

    /**
     * Stub data row: username, password, client_id and client_secret after the "account" tag.
     */
    private static final String ACCOUNT = "account|demo_user|YOUR_PASSWORD|YOUR_CLIENT_ID|YOUR_CLIENT_SECRET";
    /**
     * Built on the hard-coded PLATFORM host so that HttpUtils rewrites it to the stub's address.
     */
    private static final String API = "https://api.school-platform.example/lieying-api/student/";

    @TempDir
    Path dir;

    private Process stub;

    //用给定的数据在回环地址的任意端口启动替身，并让 HttpUtils 指向它
    private void startStub(String... lines) throws Exception {
        Path data = dir.resolve("platform-data.txt");
        Files.write(data, List.of(lines));
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Port "0" makes the stub bind any free loopback port; both relative paths, like
        // data/token.txt, assume the working directory is the project root.
        stub = new ProcessBuilder(java, "stubs/PlatformStub.java", "0", data.toString()).redirectErrorStream(true).start();
        // Blocks until the stub prints its first line, which it does only after the server has
        // started, so requests can follow at once.
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        System.setProperty("platform.url", line.substring(line.indexOf("http://")));
    }

    @AfterEach
    void stopStub() {
        // A new process for every test keeps the stub's in-memory data from leaking between tests.
        stub.destroy();
        System.clearProperty("platform.url");
    }

    private void login() {
        // Calls the private login method by reflection on an instance created outside Spring.
        ReflectionTestUtils.invokeMethod(new SaticScheduleTask(), "login");
    }

    //用 token.txt 里的 token 查替身的一个列表
    private JSONArray list(String query) throws Exception {
        String auth = Files.readString(Path.of("data/token.txt"));
        // Unwraps the stub's page shape {"data":{"list":[…]}}.
        return JSONObject.parseObject(HttpUtils.getByForm(API + query, auth)).getJSONObject("data").getJSONArray("list");
    }

    private List<Integer> ids(String query) throws Exception {
        // The stub keeps students in file order, so containsExactly also checks that order.
        return list(query).stream().map(s -> ((JSONObject) s).getInteger("studentId")).toList();
    }

    @Test
    void loginSavesTokenIssuedByPlatform() throws Exception {
        startStub(ACCOUNT, "student|1|demo_user|无忧班|王五|0");
        login();
        assertThat(Files.readString(Path.of("data/token.txt"))).matches("Bearer [-0-9a-f]{36}");
        assertThat(ids("firstConsultingList?page=1&pageSize=100")).containsExactly(1);
    }

    @Test
    void runClaimsOnlySuitablePoolStudents() throws Exception {
        // Students 3 to 7 each differ from student 1 in one respect (employee name, lastDropType
        // 1, class type, or a newer follow-up after one saying the student quit), and only 1 and 2
        // (lastDropType 2, empty comment) are expected to be claimed.
        startStub(ACCOUNT,
                "student|1||无忧班|王五|0", "follow|1|9|fh-C|有意向",
                "student|2||无忧班|王五|2", "follow|2|9|fh-C|",
                "student|3||无忧班|张三|0",
                "student|4||无忧班|李四|0",
                "student|5||无忧班|王五|1",
                "student|6||普通班|王五|0",
                "student|7||无忧班|王五|0", "follow|7|9|fh-D|说不考了", "follow|7|3|fh-C|有意向");
        login();
        new Order().run();
        // A page size of 100 covers every student, so no result is cut off.
        assertThat(ids("firstConsultingList?page=1&pageSize=100")).containsExactly(1, 2);
        assertThat(ids("pool/list?page=1&pageSize=100")).containsExactly(3, 4, 5, 6, 7);
    }

    @Test
    void stateFollowsUpOnlyStudentsIdleOverSixDays() throws Exception {
        // Student 1's only follow-up is 7 days old and student 2's newest is 5 days old, so only 1
        // should get a new entry; student 0 has none and is not asserted.
        startStub(ACCOUNT, "student|0|demo_user|无忧班|王五|0",
                "student|1|demo_user|无忧班|王五|0", "follow|1|7|fh-C|有意向",
                "student|2|demo_user|无忧班|王五|0", "follow|2|8|fh-C|有意向", "follow|2|5|fh-C|有意向");
        login();
        new Order().state();
        JSONArray idle = list("getStudentFollowDetail?page=1&pageSize=20&studentId=1");
        assertThat(idle).hasSize(2);
        // The stub sorts follow-ups newest first, so index 0 is the one state() just added.
        assertThat(idle.getJSONObject(0).getString("level")).isEqualTo("fh-E");
        assertThat(idle.getJSONObject(0).getString("commentDesc")).isEqualTo(String.valueOf(LocalDate.now().getDayOfMonth()));
        assertThat(list("getStudentFollowDetail?page=1&pageSize=20&studentId=2")).hasSize(2);
    }
}
