/*
 * Boots the full application context and checks its wiring and schedule registration without
 * running any job.
 */
package com.example.yzc;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;

//服务启动：Order 注入到 SaticScheduleTask，三个定时任务都已登记；测完关掉上下文，定时任务不再跑
@SpringBootTest
@DirtiesContext
class YzcApplicationTests {

    @Autowired
    private SaticScheduleTask task;

    @Autowired
    private Order order;

    @Autowired
    private ScheduledTaskHolder scheduled;

    @Test
    void startsWithOrderWiredAndThreeCronJobs() {
        // isSameAs requires the very bean instance held in the private order field, not an equal
        // copy.
        assertThat(ReflectionTestUtils.getField(task, "order")).isSameAs(order);
        // ScheduledTaskHolder lists the registered scheduled tasks, so exactly three are required
        // and each must be cron-based; a fixed-rate or fixed-delay task would fail.
        assertThat(scheduled.getScheduledTasks()).hasSize(3).allMatch(t -> t.getTask() instanceof CronTask);
    }
}
